package com.obvitor.csim;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Timeout;

/**
 * Runs a model whose processes are given as lambdas, with the model's report output captured.
 * A broken model hangs rather than fails, hence the timeout on every test.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
abstract class ModelTestSupport {

	interface Body {
		void run(Process p);
	}

	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final Model model = new Model("test");
	/** What the processes saw, in the order they saw it. */
	final List<String> log = new ArrayList<>();

	ModelTestSupport() {
		model.setOutputStream(new PrintStream(out, true));
	}

	static Process process(String name, Body body) {
		return new Process(name) {
			public void run() {
				body.run(this);
			}
		};
	}

	void start(Body main) {
		model.start(process("main", main));
	}

	/** Adds a process that logs "name@clock" when its body returns. */
	void add(Process creator, String name, Body body) {
		creator.model().add(process(name, p -> {
			body.run(p);
			log.add(name + "@" + p.model().clock());
		}));
	}

	String output() {
		return out.toString();
	}
}
