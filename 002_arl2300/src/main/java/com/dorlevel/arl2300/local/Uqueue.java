package com.dorlevel.arl2300.local;

// marks of the audio packets received and not yet played, by sequence number
class Uqueue {
	private final boolean[] mark = new boolean[256];
	private int stack = 0;

	synchronized void initialize() {
		for (int i = 0; i < mark.length; i++)
			mark[i] = false;
		stack = 0;
	}

	synchronized boolean isReceived(int seq) {
		return mark[seq];
	}

	synchronized void received(int seq) {
		mark[seq] = true;
		stack++;
	}

	synchronized void played(int seq) {
		if (mark[seq]) {
			mark[seq] = false;
			stack--;
		}
	}

	synchronized int getStack() {
		return stack;
	}
}
