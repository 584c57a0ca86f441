/*
 * Test helpers that build an AppMediator without a frame and create dialogs without running their
 * constructors. They also read private state and call private methods through reflection. This
 * lets action tests drive processing methods while no window is shown. Dialog fields start at
 * their default values until set here, so a test must place every field the code under test reads.
 */
package ixdefen.main;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.tree.DefaultTreeModel;

/**
 * 試験で、画面を出さずにアクションの処理のメソッドを呼ぶための道具。
 */
public final class ActionTestUtil {

	private ActionTestUtil() {
	}

	/** レポートだけを持つ、画面の無いアプリメディエータ */
	public static AppMediator mediator() throws Exception {
		// The constructor that takes a LandFrame is fetched as a declared constructor and opened
		// with setAccessible, then called with a null frame.
		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		AppMediator mediator = constructor.newInstance((LandFrame) null);
		mediator.setLandReport(new LandReport());
		return mediator;
	}

	/** データのツリーも持つ、画面の無いアプリメディエータ(読んだデータをツリーに足すアクション用) */
	public static AppMediator mediatorWithDataTree() throws Exception {
		AppMediator mediator = mediator();
		// The DataManager is built with this mediator and then registered on it, so the two refer
		// to each other.
		DataManager dataManager = new DataManager(false, mediator);
		mediator.setDataManager(dataManager);
		// The tree model is rooted at the manager's own top root, so nodes added later land under
		// it.
		dataManager.setDefaultTreeModel(new DefaultTreeModel(dataManager.getTopRoot()));
		return mediator;
	}

	/** コンストラクタを通さずに作ったダイアログ(表示しない)。読まれる欄を名前と値の組で置く */
	public static <T> T dialog(Class<T> type, Object... nameValue) throws Exception {
		// allocateInstance on the Unsafe singleton creates an object without running any
		// constructor or field initializer, so Swing set-up is skipped and every field is null,
		// zero or false.
		Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		field.setAccessible(true);
		Object unsafe = field.get(null);
		T dialog = type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
		// Arguments are read in pairs: a field name at each even index and its value at the next
		// index. An odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < nameValue.length; i += 2) {
			set(dialog, (String) nameValue[i], nameValue[i + 1]);
		}
		return dialog;
	}

	/** 名前の欄(上位のクラスの欄も)に値を置く */
	public static void set(Object target, String name, Object value) throws Exception {
		// The search walks from the runtime class up through its superclasses, and the first field
		// found with the name is set. A subclass field therefore wins over a superclass field with
		// the same name.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					field.set(target, value);
					return;
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** 名前と引数の数の合う非公開のメソッドを呼ぶ */
	public static Object call(Object target, String name, Object... args) throws Exception {
		// Only methods declared on the runtime class itself are searched, not inherited ones.
		// Parameter types are not checked, so overloads with the same argument count are told
		// apart only by the order getDeclaredMethods returns.
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				// An exception thrown inside the method reaches the caller wrapped in
				// InvocationTargetException.
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
