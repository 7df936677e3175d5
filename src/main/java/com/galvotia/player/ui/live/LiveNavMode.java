package com.galvotia.player.ui.live;

import android.content.Context;

import unnamed.MutableState2;
import unnamed.StateFactory;

/**
 * One-bit preference of the Live screen: arrow-key navigation when on. The choice is saved in
 * its own preferences file and loaded once into state.
 */
public final class LiveNavMode {
    private static final String PREFS = "galvotia_live_nav";
    private static final String KEY = "arrows";
    private static final MutableState2 arrows$delegate;
    private static boolean loaded;
    public static final LiveNavMode INSTANCE;
    public static final int $stable;
    
    private LiveNavMode() {}

    public final boolean getArrows() {
        return ((Boolean)arrows$delegate.getValue()).booleanValue();
    }

    public final void load(Context context) {
        context.getClass();
        // Load once from disk.
        if(!loaded) {
            loaded = true;
            Boolean localvar = Boolean.FALSE;
            try {
                localvar = context.getSharedPreferences("galvotia_live_nav", 0).getBoolean("arrows", false);
            } catch(Throwable ignore) {}// falls back to off
             setArrows(localvar);
        }
     }

    public final void select(Context context, boolean mode) {
        context.getClass();
        this.setArrows(mode);
        
        try {
            context.getSharedPreferences("galvotia_live_nav", 0).edit().putBoolean("arrows", mode).apply();
          }
          catch(Throwable localThrowable) {}
      }
      
  public final void setArrows(boolean arrows) {
      arrows$delegate.setValue(arrows);
      }
    
  static {
      LiveNavMode ins = new LiveNavMode();
      INSTANCE = ins;
      $stable = 8;
      Boolean initial = false;
      // The state is false until load() runs.
      arrows$delegate = StateFactory.create(initial);
      }
  
  }
