/*
 * Keeps one shared copy of each loaded question, keyed by database id, together with the time it
 * was last requested. getQuestion loads and initialises a missing question under the lock, so
 * concurrent callers for any id wait for it. A daemon thread drops entries not used within the
 * expiry time. Entries can live up to the expiry plus one sleep interval.
 */
package com.tallezo.mapleta.gateway.monitor;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;

import edu15.Properties;

import gateway.question.Question;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The loaded and initialised questions by database id, shared by every caller until purged or
 * unused for QUESTION_CACHE_EXPIRY ms (a daemon thread looks every QUESTION_CACHE_SLEEP ms).
 */
public class QuestionCache {
	private static final QuestionCache instance = new QuestionCache();

	private final Map<Long, Question> questions = new HashMap<Long, Question>();
	private final Map<Long, Long> lastUse = new HashMap<Long, Long>();

	private QuestionCache() {
		Thread sweeper = new Thread("QuestionCache") {
			public void run() {
				try {
					while (true) {
						Thread.sleep(Properties.QUESTION_CACHE_SLEEP);
						dropUnused();
					}
				} catch (InterruptedException e) {
				}
			}
		};
		// As a daemon, the sweeper does not keep the JVM running.
		sweeper.setDaemon(true);
		sweeper.start();
	}

	public static QuestionCache getInstance() {
		return instance;
	}

	public synchronized Question getQuestion(long dbId) throws Exception {
		Question q = questions.get(dbId);
		if (q == null) {
			// If loading or initialize throws, nothing is cached and the exception reaches the
			// caller.
			q = Question.getQuestion(ServiceFactory.questionService().getQuestion(dbId));
			q.initialize();
			questions.put(dbId, q);
		}
		// Every request, hit or miss, restarts the entry's expiry.
		lastUse.put(dbId, System.currentTimeMillis());
		return q;
	}

	public synchronized void purgeQuestion(long dbId) {
		questions.remove(dbId);
		lastUse.remove(dbId);
	}

	private synchronized void dropUnused() {
		long oldest = System.currentTimeMillis() - Properties.QUESTION_CACHE_EXPIRY;
		for (Iterator<Map.Entry<Long, Long>> i = lastUse.entrySet().iterator(); i.hasNext();) {
			Map.Entry<Long, Long> e = i.next();
			if (e.getValue() < oldest) {
				questions.remove(e.getKey());
				// Removing through the iterator keeps the two maps in step without a
				// ConcurrentModificationException.
				i.remove();
			}
		}
	}
}
