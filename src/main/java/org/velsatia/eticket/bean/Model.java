/*
 * Plain row holder for entry station and time, exit station and time, and an arrearage value, all
 * unvalidated text set and read through getters and setters.
 */
package org.velsatia.eticket.bean;

public class Model {

    private String station_in;
    private String time_in;
    private String station_out;
    private String time_out;
    /**
     * Kept as a String, so any numeric formatting or parsing is left to callers.
     */
    private String arrearage;

    public String getStation_in() {
        return station_in;
    }

    public void setStation_in(String station_in) {
        this.station_in = station_in;
    }

    public String getTime_in() {
        return time_in;
    }

    public void setTime_in(String time_in) {
        this.time_in = time_in;
    }

    public String getStation_out() {
        return station_out;
    }

    public void setStation_out(String station_out) {
        this.station_out = station_out;
    }

    public String getTime_out() {
        return time_out;
    }

    public void setTime_out(String time_out) {
        this.time_out = time_out;
    }

    public String getArrearage() {
        return arrearage;
    }

    public void setArrearage(String arrearage) {
        this.arrearage = arrearage;
    }
}
