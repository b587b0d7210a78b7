package com.solvelix.bizzypulse.PTevents;

/**
 * Survey signals are payload-free, so subscribers react to the type alone.
 */
public class SurveyEvents {

    public static class TriggerSurveyListRefresh{
        // Fired every time the survey list has to be refreshed

        public TriggerSurveyListRefresh(){

        }
    }

}
