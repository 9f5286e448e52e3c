// Stands in for the device's OpenGL ES 1.x (no GPU under Robolectric): a GL10/GL11/GL11ExtensionPack proxy that hands
// out fresh ids, reports GL_OES_framebuffer_object when asked to, answers framebuffer-complete and counts each call by name.
package host;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public final class GLStandIn implements InvocationHandler {
	private final boolean framebufferObjects;
	private final Map<String, Integer> calls = new ConcurrentHashMap<String, Integer>();
	private int nextId = 1;

	private GLStandIn(boolean framebufferObjects) {
		this.framebufferObjects = framebufferObjects;
	}

	public static GL10 create(boolean framebufferObjects) {
		return (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class, GL11ExtensionPack.class }, new GLStandIn(framebufferObjects));
	}

	/** How many times the method of this name was called on gl. */
	public static int calls(GL10 gl, String method) {
		Integer n = ((GLStandIn) Proxy.getInvocationHandler(gl)).calls.get(method);
		return n == null ? 0 : n;
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			if (name.equals("equals")) return proxy == args[0];
			if (name.equals("hashCode")) return System.identityHashCode(proxy);
			return "GLStandIn";
		}
		calls.merge(name, 1, Integer::sum);
		if (name.equals("glGenTextures") || name.equals("glGenFramebuffersOES") || name.equals("glGenRenderbuffersOES")) {
			fill(args, true);
		} else if (name.equals("glGetIntegerv")) {
			fill(args, false);
		} else if (name.equals("glGetString") && (Integer) args[0] == GL10.GL_EXTENSIONS) {
			return framebufferObjects ? "GL_OES_framebuffer_object" : "";
		} else if (name.equals("glCheckFramebufferStatusOES")) {
			return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
		}
		Class<?> type = method.getReturnType();
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}

	// (n, int[], offset) or (n, IntBuffer): n fresh ids; glGetIntegerv's (pname, int[], offset) or (pname, IntBuffer): zeros
	private void fill(Object[] args, boolean ids) {
		int n = ids ? (Integer) args[0]
				: args[1] instanceof int[] ? ((int[]) args[1]).length - (Integer) args[2] : ((IntBuffer) args[1]).remaining();
		for (int i = 0; i < n; i++) {
			int value = ids ? nextId++ : 0;
			if (args[1] instanceof int[]) {
				((int[]) args[1])[(Integer) args[2] + i] = value;
			} else {
				IntBuffer buf = (IntBuffer) args[1];
				buf.put(buf.position() + i, value);
			}
		}
	}
}
