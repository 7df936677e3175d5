/*
 * Function reference with no bound receiver, owned by ReferenceOwner, whose computeReflected
 * returns the reference itself. invoke calls invokeOnReflected and then throws a
 * NullPointerException through throw null.
 */
package unnamed;

public final class NoReceiverFunctionReference extends ReflectiveReference
        implements ReflectedMember, Callback {
  public NoReceiverFunctionReference(String name, String signature) {
    super(CallableReference.NO_RECEIVER, ReferenceOwner.class, name, signature, 1);
  }

  @Override
  public final ReflectedCallable computeReflected() {
    return this;
  }

  public final void invokeOnReflected() {
    ((NoReceiverFunctionReference) this.getReflected()).invokeOnReflected();
  }

  @Override
  public final Object invoke(Object argument) {
    this.invokeOnReflected();
    throw null;
  }
}
