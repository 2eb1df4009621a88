/*
 * Holds the skill section of a resume, where instruments and sofewares arrive as lists of CodeItem
 * and instrumentz and sofewarez hold String forms of those lists. convertToArrayFild fills the two
 * String fields from the lists and returns the same object, so it can be chained. The lists
 * themselves are left unchanged.
 */
package com.cylarel.gch.entity;

import com.cylarel.gch.storage.entity.code.CodeItem;

import java.util.List;

/**
 * 社招简历 技能
 */
public class ResumeSkillEntity {
    /**
     * 绘图能力 格式化
     */
    private String drawing;
    private String drawingFormat;


    /**
     * 技术等级 格式化
     */
    private String standard;
    private String standardFormat;


    /**
     * 工程机械
     */
    private List<CodeItem> instruments;


    /**
     * 画图工具
     */
    private List<CodeItem> sofewares;

    /**
     * Stays null until convertToArrayFild runs or the setter is called, and it is not kept in step
     * when instruments is replaced later.
     */
    private String instrumentz;

    private String sofewarez;


    public String getDrawing() {
        return drawing;
    }

    public void setDrawing(String drawing) {
        this.drawing = drawing;
    }

    public List<CodeItem> getInstruments() {
        return instruments;
    }

    public void setInstruments(List<CodeItem> instruments) {
        this.instruments = instruments;
    }

    public List<CodeItem> getSofewares() {
        return sofewares;
    }

    public void setSofewares(List<CodeItem> sofewares) {
        this.sofewares = sofewares;
    }


    public String getStandard() {
        return standard;
    }

    public String getDrawingFormat() {
        return drawingFormat;
    }

    public void setDrawingFormat(String drawingFormat) {
        this.drawingFormat = drawingFormat;
    }

    public String getStandardFormat() {
        return standardFormat;
    }

    public void setStandardFormat(String standardFormat) {
        this.standardFormat = standardFormat;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getInstrumentz() {
        return instrumentz;
    }

    public void setInstrumentz(String instrumentz) {
        this.instrumentz = instrumentz;
    }

    public String getSofewarez() {
        return sofewarez;
    }

    public void setSofewarez(String sofewarez) {
        this.sofewarez = sofewarez;
    }

    /**
     * 数据转换专用方法
     */
    public ResumeSkillEntity convertToArrayFild() {

        setInstrumentz(CodeItem.getByCode(instruments));
        setSofewarez(CodeItem.getByCode(sofewares));
        return this;
    }
}
