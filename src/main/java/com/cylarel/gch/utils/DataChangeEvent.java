/*
 * Event object that pairs a changed value, Result, with one or more integer targets. Targets holds
 * all of them, and Target holds the first, or -1 when none were supplied.
 */
package com.cylarel.gch.utils;

import java.util.ArrayList;

/**
 * 数据变更事件
 */
public class DataChangeEvent<T> {
    public T Result;

    public int Target = -1;
    public ArrayList<Integer> Targets = new ArrayList<Integer>();


    public DataChangeEvent(int target, T bean) {
        this(bean, target);
    }

    public DataChangeEvent(T bean, int... _targets) {
        for (int i : _targets)
        {
            this.Targets.add(i);
        }
        // Needs at least one target: an empty varargs array makes _targets[0] throw
        // ArrayIndexOutOfBoundsException.
        this.Target = _targets[0];
        this.Result = bean;
    }

    public DataChangeEvent(T bean, ArrayList<Integer> _targets) {
        if (_targets != null && _targets.size() > 0) {
            // Keeps the caller's own list, so later changes to it show up here. A null or empty
            // list leaves the fresh empty list in place and Target at -1.
            this.Targets = _targets;
            this.Target = Targets.get(0);
        }
        this.Result = bean;
    }

    /**
     * Target is not updated, so adding to an event built with no targets leaves Target at -1.
     */
    public void addTargets(int _target) {
        if (this.Targets != null) {
            this.Targets.add(_target);
        } else {
            this.Targets = new ArrayList<Integer>();
            this.Targets.add(_target);
        }
    }

}
