/*
 * Contract for running work asynchronously and reporting its single Object result to a callback; a
 * Task takes no input, a Converter takes one.
 */
package app.tuning;

public interface AsyncExecutor {

    interface ResultCallback {
        void onSuccess(Object result);
    }

    interface Converter {
        Object convert(Object input);
    }

    interface Task {
        Object run();
    }

    void execute(Task task, ResultCallback callback);

    void executeConverted(Converter transform, Object input, ResultCallback callback);

}
