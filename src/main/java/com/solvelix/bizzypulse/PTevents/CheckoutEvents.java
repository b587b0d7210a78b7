/*
 * Defines four field-less classes, each with an empty public constructor, whose type alone tells
 * the reader which action to take.
 */
package com.solvelix.bizzypulse.PTevents;

public class CheckoutEvents {

    public static class SubmitOrderToServer{
        public SubmitOrderToServer(){

        }
    }

    public static class TriggerCartSyncToServer{
        public TriggerCartSyncToServer(){

        }
    }

    public static class TriggerOrderRefresh{
        // Fired every time an order has to be refreshed
        public TriggerOrderRefresh(){

        }
    }

    public static class UpdateCustomerProfileInfo{
        public UpdateCustomerProfileInfo(){

        }
    }

}
