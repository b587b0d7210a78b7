/*
 * One listener type for clicks, check changes, spinner selections and signature events, so
 * factories take a single listener for any widget.
 */
package com.solrivan.jsonwizard.interfaces;

import android.view.View;
import android.widget.CompoundButton;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.rey.material.widget.Spinner;

public interface CommonListener
        extends View.OnClickListener, CompoundButton.OnCheckedChangeListener, Spinner.OnItemSelectedListener, SignaturePad.OnSignedListener {
}
