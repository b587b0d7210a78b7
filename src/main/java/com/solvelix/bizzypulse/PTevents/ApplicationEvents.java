/*
 * Groups small static nested classes that carry values from the code that creates them to the code
 * that reads them. Each stores its constructor arguments in fields and hands them back through
 * getters, while the classes with no fields mean something through their type alone. Nothing here
 * checks or copies its input, so a reader gets the very reference or value the sender passed, null
 * included.
 */
package com.solvelix.bizzypulse.PTevents;

import android.location.Location;

import com.solvelix.bizzypulse.Dao.SyncEvent;

public class ApplicationEvents {

    public static class AppVersionCheck{

        /**
         * Package-private, so classes in this package can read it directly as well as through
         * getIsDialogMandatory.
         */
        boolean dialogMandatory;

        public AppVersionCheck(boolean dialogMandatory){

            this.dialogMandatory = dialogMandatory;
        }

        public boolean getIsDialogMandatory(){

            return dialogMandatory;
        }
    }

    public static class ClearCart{

        /**
         * Stored exactly as passed with no range check, so zero or negative values reach the
         * reader unchanged.
         */
        long cartToClear;

        public ClearCart(long _cartToClear){

            cartToClear = _cartToClear;
        }

        public long getCartToClear(){

            return cartToClear;
        }
    }

    /**
     * Has no fields or constructor of its own; the reader reacts to the type alone, as with the
     * other empty classes below.
     */
    public static class LoadSetting{

    }

    public static class AddSyncEvent{

        SyncEvent syncEvent;

        public AddSyncEvent(SyncEvent _syncEvent){

            syncEvent = _syncEvent;
        }

        public SyncEvent getSyncEvent(){

            return syncEvent;
        }
    }

    public static class LocationFoundEvent{

        Location locEvent;

        public LocationFoundEvent(Location _locEvent)
        {
            locEvent = _locEvent;
        }

        public Location getLocEvent(){
            return locEvent;
        }
    }

    public static class FusedServiceStateEvent{

    }

    public static class GPSServiceStateEvent{

    }

    /**
     * The only class here whose fields can be replaced after construction, through its setters, so
     * every holder of one instance sees such a change.
     */
    public static class AddMediaEvent{

        String MediaName;
        String MediaType;
        String RefWith;
        String RefId;

        public String getMediaName(){
            return MediaName;
        }

        public void setMediaName(String mediaName){
            MediaName = mediaName;
        }

        public String getMediaType(){
            return MediaType;
        }

        public void setMediaType(String mediaType){
            MediaType = mediaType;
        }

        public String getRefWith(){
            return RefWith;
        }

        public void setRefWith(String refWith){
            RefWith = refWith;
        }

        public String getRefId(){
            return RefId;
        }

        public void setRefId(String refId){
            RefId = refId;
        }

        /**
         * The parameters share the fields' names and shadow them, so each assignment needs this;
         * without it the parameter would be assigned to itself and the field would stay null.
         */
        public AddMediaEvent(String MediaName, String MediaType, String RefWith, String RefId){
            this.MediaName = MediaName;
            this.MediaType = MediaType;
            this.RefWith = RefWith;
            this.RefId = RefId;
        }
    }

    public static class NewDownSyncCompleted{}

    public static class UpSyncCompleted{}
}
