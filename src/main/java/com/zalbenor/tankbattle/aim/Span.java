/*
 * Holds a fixed interval on a number line; getLength returns end minus start, which is negative
 * when end lies before start.
 */
package com.zalbenor.tankbattle.aim;

/**
 * 数轴上的跨度
 */
public class Span {
    private double start; //起点
    private double end; //终点

    public Span(double start, double end) {
        this.start = start;
        this.end = end;
    }

    public double getEnd() {
        return end;
    }

    public double getStart() {
        return start;
    }

    public double getLength() {
        return end - start;
    }
}
