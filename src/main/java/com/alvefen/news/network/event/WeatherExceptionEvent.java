package com.alvefen.news.network.event;

/**
 * Posted on the EventBus when a weather response can't be read.
 */
public class WeatherExceptionEvent {
    private final String message;
    private final Exception exception;

    /**
     * The message and the cause are kept as given, for subscribers to show or log.
     */
    public WeatherExceptionEvent(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }
}
