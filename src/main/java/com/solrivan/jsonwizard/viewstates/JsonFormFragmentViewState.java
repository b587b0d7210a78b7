package com.solrivan.jsonwizard.viewstates;

/**
 * The state type of a form page. A page keeps no state of its own: every value lives in the
 * form JSON held by the activity, from which the page is rebuilt.
 */
public class JsonFormFragmentViewState {
}
