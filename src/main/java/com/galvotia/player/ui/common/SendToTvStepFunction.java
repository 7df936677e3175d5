package com.galvotia.player.ui.common;

import android.content.Context;

import unnamed.Action0;
import unnamed.Callback;
import unnamed.CoroutineScopeHolder;
import unnamed.MutableState2;

/**
 * Callback that receives the typed PIN text and forwards it, together with the captured states,
 * actions, coroutine scope, Android Context and texts, to SendToTvKt.onPinInput. It keeps no state
 * of its own: each call reads and updates only the shared MutableState2 holders passed in at
 * construction.
 */
public final class SendToTvStepFunction implements Callback {

   public final MutableState2 callback;
   public final MutableState2 secondState;
   public final MutableState2 thirdState;
   public final Action0 action;
   public final CoroutineScopeHolder scope;
   public final MutableState2 fourthState;
   public final MutableState2 fifthState;
   public final Context source;
   public final SendTexts texts;
   public final Action0 context;

   /**
    * The constructor takes action and scope first, but invoke passes callback, secondState and
    * thirdState ahead of them. A change to either signature must keep the two orders matched.
    */
   public SendToTvStepFunction(Action0 action, CoroutineScopeHolder scope, MutableState2 callback, MutableState2 secondState, MutableState2 thirdState, MutableState2 fourthState, MutableState2 fifthState, Context source, SendTexts texts, Action0 context) {
      this.callback = callback;
      this.secondState = secondState;
      this.thirdState = thirdState;
      this.action = action;
      this.scope = scope;
      this.fourthState = fourthState;
      this.fifthState = fifthState;
      this.source = source;
      this.texts = texts;
      this.context = context;
   }

   @Override
   public final Object invoke(Object value) {
      Action0 context = this.context;
      String input = (String)value;
      // The string argument is passed last, after every captured value.
      return SendToTvKt.onPinInput(this.callback, this.secondState, this.thirdState, this.action, this.scope, this.fourthState, this.fifthState, this.source, this.texts, context, input);
   }
}
