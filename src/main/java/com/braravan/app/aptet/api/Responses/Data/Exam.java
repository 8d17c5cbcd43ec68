/*
 * Gson data holder for one exam entry sent by the server. Each field is bound to the JSON key
 * named in its SerializedName, and the getters and setters only read and write those fields, with
 * no checks or conversion.
 */
package com.braravan.app.aptet.api.Responses.Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Exam {
    /**
     * Every field is a wrapper type or a String, so a key missing from the JSON leaves that field
     * null. Unboxing such a getter result into an int then throws NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("examName")
    @Expose
    private String examName;
    /**
     * totalquestions and totaltime are plain Integer counts stored as received; nothing here
     * checks their range or units.
     */
    @SerializedName("totalquestions")
    @Expose
    private Integer totalquestions;
    @SerializedName("totaltime")
    @Expose
    private Integer totaltime;
    /**
     * active and isdemo are numeric flags kept as Integer. This class gives their values no
     * meaning, so callers decide how to read them.
     */
    @SerializedName("active")
    @Expose
    private Integer active;
    @SerializedName("instructions")
    @Expose
    private String instructions;
    @SerializedName("demoinstructions")
    @Expose
    private String demoinstructions;
    @SerializedName("isdemo")
    @Expose
    private Integer isdemo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public Integer getTotalquestions() {
        return totalquestions;
    }

    public void setTotalquestions(Integer totalquestions) {
        this.totalquestions = totalquestions;
    }

    public Integer getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(Integer totaltime) {
        this.totaltime = totaltime;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getDemoinstructions() {
        return demoinstructions;
    }

    public void setDemoinstructions(String demoinstructions) {
        this.demoinstructions = demoinstructions;
    }

    public Integer getIsdemo() {
        return isdemo;
    }

    public void setIsdemo(Integer isdemo) {
        this.isdemo = isdemo;
    }
}
