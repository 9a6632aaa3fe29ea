/*
 * Holds an is_input string and a c_id; the one-argument constructor sets only is_input, leaving
 * c_id null until its setter runs.
 */
package com.galvavex.assistant.data;

public class PatientInputState {
    private String c_id;
    private String is_input;

    public PatientInputState() {
    }

    public PatientInputState(String is_input) {
        this.is_input = is_input;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public String getIs_input() {
        return is_input;
    }

    public void setIs_input(String is_input) {
        this.is_input = is_input;
    }
}
