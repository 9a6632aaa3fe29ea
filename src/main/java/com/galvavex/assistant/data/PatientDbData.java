/*
 * Pairs a database name with a disease word, both plain strings with getters and setters.
 */
package com.galvavex.assistant.data;

public class PatientDbData {
    private String database;
    private String disease_word;

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getDisease_word() {
        return disease_word;
    }

    public void setDisease_word(String disease_word) {
        this.disease_word = disease_word;
    }
}
