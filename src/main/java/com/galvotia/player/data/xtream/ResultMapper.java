/*
 * Selects one of four key functions by kind: 0 takes the signature of a StalkerSource.Parsed
 * value, 1 a live channel key, 2 a series key, and any other kind a VOD stream key. The input is
 * cast to the matching type, so a value of the wrong type throws ClassCastException.
 */
package com.galvotia.player.data.xtream;

import unnamed.Callback;

public final class ResultMapper implements Callback {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        Object obj;
        switch (this.kind) {
            case 0:
                obj = StalkerSource.signatureOf((StalkerSource.Parsed) value);
                break;
            case 1:
                obj = XtreamApi$loadLiveChannelsProgressive$2.keyOf((XtreamLiveChannel) value);
                break;
            case 2:
                obj = XtreamApi$loadSeriesProgressive$2.keyOf((XtreamSeries) value);
                break;
            default:
                obj = XtreamApi$loadVodStreamsProgressive$2.keyOf((XtreamVodStream) value);
        }

        return obj;
    }
}
