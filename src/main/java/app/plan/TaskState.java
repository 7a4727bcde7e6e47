package app.plan;

/**
 * States from TaskCheckBoxController. na means no entry or not yet computed, and it makes isDone
 * and isHighlighting recompute.
 */
public enum TaskState {
    na, ready, delayed, highlighting, done;
}
