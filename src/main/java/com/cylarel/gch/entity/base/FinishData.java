/*
 * Serializable flag holder; the no-argument constructor leaves isFinish at its default, false.
 */
package com.cylarel.gch.entity.base;

import java.io.Serializable;

public class FinishData implements Serializable{

    public boolean isFinish;

    public FinishData(boolean isFinish){
        this.isFinish = isFinish;
    }

    public FinishData(){

    }
}
