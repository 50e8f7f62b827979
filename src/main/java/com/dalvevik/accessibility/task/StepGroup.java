/*
 * Holds an ordered list of task steps together with an index, and both stores and returns cloned
 * TaskStep objects instead of the caller's or its own instances.
 */
package com.dalvevik.accessibility.task;

import java.util.ArrayList;
import java.util.List;

public class StepGroup {
    private List<TaskStep> steps;
    private int index;

    /**
     * Returns null when no steps were set. Otherwise it returns a new list of clones with null
     * entries dropped, so the result can be shorter than the list that was passed in.
     */
    public List<TaskStep> getSteps() {
        if(steps==null){
            return null;
        }
        List<TaskStep> step = new ArrayList<>();
        for (TaskStep taskStep : steps) {
            if (taskStep != null)
                step.add((TaskStep) taskStep.clone());
        }
        return step;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * A null list is ignored and the previous steps stay in place.
     */
    public void setSteps(List<TaskStep> steps) {
        if (steps != null) {
            this.steps = new ArrayList<>();
            for (TaskStep taskStep : steps) {
                if (taskStep != null)
                    this.steps.add((TaskStep) taskStep.clone());
            }

        }
    }

    public int getIndex() {
        return index;
    }
}
