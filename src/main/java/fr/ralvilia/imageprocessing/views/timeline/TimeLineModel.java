package fr.ralvilia.imageprocessing.views.timeline;

/**
 * One step of the history timeline: its label ("N. name") and its status.
 */
public class TimeLineModel {
    public enum OrderStatus { COMPLETED, ACTIVE, INACTIVE }

    private String message;
    private OrderStatus status;

    public TimeLineModel(String message, OrderStatus status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }
}
