/*
 * Carries one pan/tilt/zoom command, which sendPtzCommand turns into enum-name strings for the
 * cloud.
 */
package com.lorreno.demo.business.entity;

/**
 * One pan/tilt/zoom command for a channel: move in a direction (short step or long run), or stop.
 */
public class ChannelPTZInfo {

    public enum Operation {
        Move,
        Stop
    }

    /**
     * May be null, as for a stop; it is then sent as an empty direction.
     */
    public enum Direction {
        Up,
        Down,
        Left,
        Right,
        ZoomIn,
        ZoomOut
    }

    public enum Duration {
        Short,
        Long
    }

    private Operation operation;
    private Direction direction;
    /**
     * Defaults to Short, so a command never given setDuration is sent as a short step.
     */
    private Duration duration = Duration.Short;

    public ChannelPTZInfo(Operation operation, Direction direction) {
        this.operation = operation;
        this.direction = direction;
    }

    public Operation getOperation() {
        return operation;
    }

    public Direction getDirection() {
        return direction;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }
}
