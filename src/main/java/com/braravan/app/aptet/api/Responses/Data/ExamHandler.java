/*
 * Per-question record of an exam attempt: the question id, the chosen answer, flags for shuffling,
 * attendance and correctness, and a long time value. All of them are set and read through plain
 * accessors. Implementing Serializable lets instances pass through Java serialization, for example
 * inside an Android Bundle.
 */
package com.braravan.app.aptet.api.Responses.Data;

import java.io.Serializable;

public class ExamHandler implements Serializable {
    /**
     * The primitive fields start at 0 or false until set, and selectedAnswer starts null, so a new
     * record reports question id 0 with every flag false.
     */
    private int questionid;
    private String selectedAnswer;
    private boolean shuffled;
    private boolean Attend;
    private long timeTofinish;
    private boolean rightanswer;

    public int getQuestionid() {
        return questionid;
    }

    public void setQuestionid(int questionid) {
        this.questionid = questionid;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(String selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
    }

    public boolean isAttend() {
        return Attend;
    }

    public void setAttend(boolean attend) {
        Attend = attend;
    }

    public long getTimeTofinish() {
        return timeTofinish;
    }

    public void setTimeTofinish(long timeTofinish) {
        this.timeTofinish = timeTofinish;
    }

    public boolean isRightanswer() {
        return rightanswer;
    }

    public void setRightanswer(boolean rightanswer) {
        this.rightanswer = rightanswer;
    }
}
