package com.zalbenor.tankbattle.aim;

/**
 * 数轴上的跨度
 */
public class Span {
    private double end; //起点
    private double start; //终点

    /**
     * The first argument is returned by getStart and the second by getEnd, so Span(2, 5) has
     * length 3.
     */
    public Span(double end, double start) {
        this.end = end;
        this.start = start;
    }

    //用互换的顺序
    public double getEnd() {
        return start;
    }

    public double getStart() {
        return end;
    }

    public double getLength() {
        return start - end;
    }
}
