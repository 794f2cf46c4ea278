package com.draderen.engine.manager.impl;

import com.draderen.engine.DraderenRunConfig;
import com.draderen.engine.manager.EventManager;
import com.draderen.event.Event;
import com.draderen.event.Handle;
import com.draderen.event.handler.EventHandler;
import com.draderen.event.handler.OnceEventHandler;
import com.draderen.utils.Debug;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each event on the caller's thread to every registered handler method annotated with
 * Handle whose type accepts the event. Handler methods are private and may sit in a superclass of
 * the handler (the abstract handlers) or in the handler's own class (anonymous listeners).
 *
 * Dispatch walks a snapshot of the handlers, so a handler may register, unregister or dispatch
 * while it is called. A OnceEventHandler is removed after it has handled its first event. A
 * handler that throws is logged and does not stop the others.
 */
public class EventManagerImpl implements EventManager {

	private final List<EventHandler> handlerList = new CopyOnWriteArrayList<EventHandler>();

	@Override
	public void init(DraderenRunConfig config) {
		// Handlers register from the controller's constructor on, before init; keep them.
	}

	@Override
	public void release() {
		handlerList.clear();
	}

	@Override
	public void registerEventHandler(EventHandler eventHandler) {
		if (eventHandler != null && !handlerList.contains(eventHandler)) {
			handlerList.add(eventHandler);
		}
	}

	@Override
	public void unRegisterEventHandler(EventHandler eventCallback) {
		if (eventCallback != null) {
			handlerList.remove(eventCallback);
		}
	}

	@Override
	public <T extends Event> void dispatchEvent(T event) {
		if (event == null) {
			return;
		}
		for (EventHandler handler : handlerList) {
			List<Method> methods = findHandleMethods(handler, event);
			if (methods.isEmpty()) {
				continue;
			}
			// Skip a handler unregistered since the snapshot; remove() also makes sure a
			// once-handler runs for one event only, even when two threads dispatch at once.
			if (handler instanceof OnceEventHandler ? !handlerList.remove(handler) : !handlerList.contains(handler)) {
				continue;
			}
			for (Method method : methods) {
				try {
					method.invoke(handler, event);
				} catch (Exception e) {
					Debug.w("EventManagerImpl", "Handler " + handler.getClass().getName() + " failed on "
							+ event.getClass().getSimpleName());
					Debug.w(e);
				}
			}
		}
	}

	private List<Method> findHandleMethods(EventHandler handler, Event event) {
		List<Method> methods = new ArrayList<Method>();
		for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				Handle handle = method.getAnnotation(Handle.class);
				if (handle != null && handle.value().isInstance(event)) {
					method.setAccessible(true);
					methods.add(method);
				}
			}
		}
		return methods;
	}
}
