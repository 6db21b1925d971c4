package com.dorvevik.mind.fragement;

import com.dorvevik.mind.entity.Comment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The evaluation part of a goods' detail: how many comments there are, the overall score and
 * the first comments.
 */
public class EvaluationSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;
    private double score;
    private ArrayList<Comment> comments;

    public int getCount() {
        return count;
    }

    public double getScore() {
        return score;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }
}
