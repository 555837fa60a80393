/*
 * Keeps a list of Event objects as one Gson JSON string under a single key in a private
 * SharedPreferences file. Every add or remove reads the whole list through getList, changes it in
 * memory and writes it back through setList and set, which commit synchronously. Events are
 * matched by their object id.
 */
package com.rentazo.carnavaldebarranquilla;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rentazo.carnavaldebarranquilla.models.Event;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LocalData {


    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private static final String APP_SHARED_PREFS = "CarnavalSharedPreferedsFile";
    private static final String currentValueListEvents = "currentValueListEvents";
    public LocalData(Context context){
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }


    public void addEvent(Event event){
        List<Event> eventList= getList();
        eventList.add(event);
        setList(eventList);
    }


    public void removeEvent(String id){
        List<Event> eventList= getList();
        for(Event e:eventList){
            // Only the first event with a matching id is removed. The break also ends the loop
            // right after the removal, which a for-each loop over the same list needs to avoid a
            // ConcurrentModificationException.
            if(e.getObjectId().equals(id)) {
                eventList.remove(e);
                break;
            }
        }
        setList(eventList);
    }

    public boolean isExist(String id){
        List<Event> eventList= getList();
        for(Event e:eventList){
            if(e.getObjectId().equals(id))
                return true;
        }
        return false;
    }

    public void setList(List<Event> eventList) {
        Gson gson = new Gson();
        String json = gson.toJson(eventList);
        set(json);
    }

    /**
     * set list of events in string format
     * */
    public void set(String jsonString) {
        prefsEditor.putString(currentValueListEvents, jsonString);
        prefsEditor.commit();
    }

    public void removeList() {
        prefsEditor.remove(currentValueListEvents);
        prefsEditor.commit();
        Log.e("LocalData","ListAgenda Removed!");
    }

    /**
     * return list of agenda's items
     * */
    public List<Event> getList() {

        List<Event> eventList=new ArrayList<Event>();
        // If nothing is stored under the key, the method returns an empty list rather than null.
        String json = appSharedPrefs.getString(currentValueListEvents, null);
        if (json != null) {
            Gson gson = new Gson();
            Type listOfEvent = new TypeToken<List<Event>>(){}.getType();
            try {
                eventList = gson.fromJson(json, listOfEvent);
            } catch (Exception e) {
                // JSON that cannot be parsed is deleted, so this call and later calls return an
                // empty list.
                this.removeList();
            }
        }

        return eventList;
    }
}
