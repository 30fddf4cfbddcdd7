package com.zenrifen.mejordemusicafunk;

final class Audioplayer_1596259738_c194500c4c$16 implements TrackDataLoader.TrackLoadListener {

	Audioplayer_1596259738_c194500c4c$16(Audioplayer_1596259738_c194500c4c outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	final Audioplayer_1596259738_c194500c4c outer;
	final AudioItem item;

	@Override
	public final void onItemResult(TrackData trackData) {
		Audioplayer_1596259738_c194500c4c.playTrack(this.outer, this.item, trackData);
	}

	@Override
	public final void onItemError(String error, int errorCode) {
		// Only codes -3 and -1 record the error text in trackLoadError. All other codes are ignored.
		if (errorCode == -3 || errorCode == -1) {
			outer.trackLoadError = error;
		}	
	}
}
