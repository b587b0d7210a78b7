/*
 * Defines one class carrying a category string, stored as passed with no null or empty check.
 */
package com.solvelix.bizzypulse.PTevents;

public class PTEvents {

    public static class StartProductsFragment{

        private String category;

        public StartProductsFragment(String _category){
            category = _category;
        }

        public String getCategory(){
            return category;
        }
    }

}
