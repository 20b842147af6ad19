/*
 * Callback that a finished task uses to hand back its result.
 */
package com.velnelia.language.e2l.task;

public interface AsyncResponse {
	void processFinish(Object output);
}
