package com.rensara.smartsystem;

import android.app.Activity;
import android.content.Context;

public final class MbappSS$10 implements SSButtonPressListener {

	//构造函数
	public MbappSS$10(MbappSS smartSystem, Context context) {
		this.smartSystem = smartSystem;
		this.context = context;
	}
	final MbappSS smartSystem;
	private final Context context;

	@Override
	public void onPress() {
		((Activity) context).finish();
	}

}
