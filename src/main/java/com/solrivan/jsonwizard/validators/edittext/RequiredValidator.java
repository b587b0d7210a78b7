package com.solrivan.jsonwizard.validators.edittext;

import com.rengwuxian.materialedittext.validation.METValidator;

/**
 * Fails on empty or blank text, with the field's own message.
 */
public class RequiredValidator extends METValidator {

    public RequiredValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        return !isEmpty && text.toString().trim().length() > 0;
    }
}
