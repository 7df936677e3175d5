/*
 * Suspend frame that saves its resume result and calls SessionRunner.execute again with itself as
 * the continuation.
 */
package unnamed;

public final class RepositoryCoroutine extends w70 {
    public MainContinuation owner;
    public TextFieldSession source;
    public RequestState request;
    public Object result;
    public int label;

    public RepositoryCoroutine(u70 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit leaves the lower 31 bits of label unchanged.
        this.label |= Integer.MIN_VALUE;
        return SessionRunner.execute(null, null, null, null, this);
    }
}
