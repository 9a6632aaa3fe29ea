/*
 * Holds one question with its answer and a sort value. Sort is kept as a String, not a number, and
 * all fields are null until set.
 */
package com.galvavex.assistant.data;

public class CommonProblem {
    private String question;
    private String answer;
    private String sort;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
