/*
 * Defines field-less classes whose type alone asks for an action, plus FillFollowupDrawer, which
 * carries one flag.
 */
package com.solvelix.bizzypulse.PTevents;

public class MainActivityEvents {

    public static class FillFollowupDrawer{

        private boolean IsFollowup;

        /**
         * The Boolean argument is unboxed into the primitive field, so passing null throws
         * NullPointerException here, and getIsFollowup boxes it back and never returns null.
         */
        public FillFollowupDrawer(Boolean _IsFollowup){

            IsFollowup = _IsFollowup;
        }

        public Boolean getIsFollowup(){

            return IsFollowup;
        }
    }

    public static class FillData{

    }

    public static class InvalidateHome{

        public InvalidateHome(){

        }
    }

    public static class InvalidateMain{

        public InvalidateMain(){

        }
    }

    public static class HandleDayEnd{

        public HandleDayEnd(){

        }
    }

    public static class HandleDayStart{

        public HandleDayStart(){

        }
    }

    public static class UpdateProductListQuantities{

        public UpdateProductListQuantities(){

        }
    }

}
