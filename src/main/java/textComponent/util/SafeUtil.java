/*
 * Wraps each Editor operation (copy, cut, paste, undo, redo, delete, backspace, insert, file load)
 * in a catch for OutOfMemoryError, turning the outcome into 0 for success or -1 for failure. On
 * failure it logs the error and shows a modal error dialog. That dialog is built by reflection
 * from the class name the editor supplies, or, if that gives nothing, by a default dialog owned by
 * the editor's nearest window. All dialog text comes from one shared resource bundle.
 */
package textComponent.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JDialog;

import textComponent.component.Editor;
import textComponent.component.dialog.DefaultErrorDialog;
import textComponent.component.dialog.MessageDialog;
import textComponent.log.DebugTracer;
import textComponent.painter.CharacterStyle;

/**
 * <b>编辑器操作的安全方法接口类。</b>
 * 禁止继承此类。<br>
 * 此类中所有的策略方法基本相同：都是首先调用Editor的接口进行有关的操作，<br>
 * 在OutOfMemoryError发生时(即内存不足)，在此类中把有关的资源枯竭问题处理好，<br>
 * 然后返回信息表示处理情况,或者自行弹出提示给用户信息。 <br>
 */
public class SafeUtil {

	/**
	 * Loaded once when the class initialises; the keys title, caption and detailMsg must exist in
	 * it, or getString throws when an error dialog is filled.
	 */
	public static ResourceBundle res = ResourceBundle.getBundle("textComponent.component.dialog.Res");

	/**
	 * 安全的复制Api，会处理复制过程中可能处理不了的异常信息。<br>
	 * 在发生异常信息的时候，会讲剪切板内容进行清空。如果在事务或者复合操作的过程中发生异常， 会对所有已发生的操作进行回滚。<br>
	 * 
	 * @param editor
	 * @return 执行的结果：<br>
	 *         0复制成功。<br>
	 *         -1复制失败。编辑器会对自身内存枯竭的问题进行处理，并弹出相应的提示信息，<br>
	 *         调用模块只需要根据本方法返回的返回值确定是否进行相应的提示信息。--------》未改，会有错误提示框。<br>
	 */
	public static int copy(Editor editor) {
		// ret stays -1 unless editor.copy() returns normally; only OutOfMemoryError is caught
		// here, so any other exception or error still reaches the caller.
		int ret = -1;
		try {
			editor.copy();
			ret = 0;
		} catch (OutOfMemoryError e) {
			DebugTracer.trace(e);
			// After a failed copy the system clipboard is overwritten with an empty selection
			// owned by the editor, so partly copied data is not left behind.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(null), editor);
			showErrorDialog(editor);
		}
		return ret;
	}

	/**
	 * 安全的剪切api。<br>
	 * 本api会处理可能处理不了的异常信息。<br>
	 * 在发生异常信息的时候，会讲剪切板内容进行情况。<br>
	 * 发生异常的时候，会对所有的进行过的操作进行回滚。<br>
	 * 
	 * @param editor
	 * @return 执行的结果：<br>
	 *         0剪切成功。<br>
	 *         -1剪切失败。编辑器会对自身内存枯竭的问题进行处理，并弹出相应的提示信息，<br>
	 *         调用模块只需要根据本方法返回的返回值确定是否进行相应的提示信息。----------》未改，会提示错误提示框<br>
	 */
	public static int cut(Editor editor) {
		int ret = -1;
		try {
			editor.cut();
			ret = 0;
		} catch (OutOfMemoryError e) {
			DebugTracer.trace(e);
			// Same clipboard reset as in copy, applied when cut runs out of memory.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(null), editor);
			showErrorDialog(editor);
		}
		return ret;
	}

	/**
	 * 安全的粘贴。<br>
	 * 本api会处理可能处理不了的异常信息。<br>
	 * 当操作的异常信息无法处理的时候，会对所有的进行过的操作进行回滚。<br>
	 * 
	 * @param editor
	 * @return 执行的结果：<br>
	 *         0粘贴成功。<br>
	 *         -1粘贴失败。编辑器会对自身内存枯竭的问题进行处理，并弹出相应的提示信息，<br>
	 *         调用模块只需要根据本方法返回的返回值确定是否进行相应的提示信息。----------》未改，会提示错误提示框<br>
	 */
	public static int paste(Editor editor) {
		int ret = -1;
		try {
			// Paste only reads the clipboard, so on failure the clipboard contents are left as
			// they are.
			editor.paste();
			ret = 0;
		} catch (OutOfMemoryError e) {
			DebugTracer.trace(e);
			showErrorDialog(editor);
		}
		return ret;
	}

	/**
	 * 安全的undo方法。
	 * 
	 * @param editor
	 * @return 执行的结果：<br>
	 *         0undo成功。<br>
	 *         -1undo失败的情况下。<br>
	 *         由于复杂的操作在方法中没有进行回滚等操作，所以有可能只是被撤销操作的回滚过程出现异常。<br>
	 *         当返回的结果是-1的时候，需要调用方法由于错误的方式提示问题。----------》未改，会提示错误提示框<br>
	 */
	public static int undo(Editor editor) {
		int ret = -1;
		try {
			editor.undo();
			ret = 0;
		} catch (OutOfMemoryError e) {
			DebugTracer.trace(e);
			showErrorDialog(editor);
		}
		return ret;
	}

	/**
	 * 安全的redo方法。
	 * 
	 * @param editor
	 * @return 执行的结果：<br>
	 *         0redo成功。<br>
	 *         -1redo失败的情况下。<br>
	 *         由于复杂的操作在方法中没有进行回滚等操作，所以有可能只是被撤销操作的回滚过程出现异常。<br>
	 *         当返回的结果是-1的时候，需要调用方法由于错误的方式提示问题。----------》未改，会提示错误提示框<br>
	 */
	public static int redo(Editor editor) {
		int ret = -1;
		try {
			editor.redo();
			ret = 0;
		} catch (OutOfMemoryError e) {
			DebugTracer.trace(e);
			showErrorDialog(editor);
		}
		return ret;
	}

	/**
	 * 安全的delete键让。相应的删除信息。<br>
	 * 
	 * @param editor
	 * @return 执行的结果：<br>
	 *         0删除操作成功。<br>
	 *         -1删除操作失败。编辑器会对自身内存枯竭的问题进行处理，并弹出相应的提示信息，<br>
	 *         调用模块只需要根据本方法返回的返回值确定是否进行相应的提示信息。----------》未改，会提示错误提示框<br>
	 */
	public static int delete(Editor editor) {
		int ret = -1;
		try {
			editor.delete();
			ret = 0;
		} catch (OutOfMemoryError e) {
			DebugTracer.trace(e);
			showErrorDialog(editor);
		}
		return ret;
	}

	/**
	 * 安全的删除操作。相当于退格键 。<br>
	 * 
	 * @param editor
	 * @return 执行的结果：<br>
	 *         0退格键执行成功。<br>
	 *         -1退格键执行失败的情况下。<br>
	 *         由于复杂的操作（事务处理和复合操作）在方法中没有进行回滚等操作，所以有可能只是被撤销操作的回滚过程出现异常。<br>
	 *         当返回的结果是-1的时候，需要调用方法由于错误的方式提示问题。在发生异常的情况下，<br>
	 *         此退格键也只能提示一次。（例如当此退格键对象被注册在Keymap中完成退格的业务操作，<br>
	 *         当编辑器中的内容较多的情况下，如果不停的进行退格操作的可能每次都会发生异常，<br>
	 *         这个时候需要调用方法用弹出一次无模式对话框进行问题的提示告知，<br>
	 *         此后需要记录发生异常时候的文档偏移量，<b>此后只能进行偏移量小于上次发生异常时候的偏移量的退格操作，</b>
	 *         这样做的原因是可能在发生异常的时候已经出现了被撤销操作回滚不完整的情况。----------》未改，会提示错误提示框<br>
	 * 
	 */
	public static int backSpace(Editor editor) {
		int ret = -1;
		try {
			editor.backSpace();
			ret = 0;
		} catch (OutOfMemoryError e) {
			DebugTracer.trace(e);
			showErrorDialog(editor);
		}

		return ret;
	}

	/**
	 * 安全的插入字符串的方法。<br>
	 * 
	 * @param editor
	 * @param data待插入的字符串数据。
	 * @param locStyle待插入字符串的字符样式。
	 * @return 执行的结果：<br>
	 *         0插入字符串成功。<br>
	 *         -1插入字符串失败的情况下。编辑器会对自身内存枯竭的问题进行处理，并弹出相应的提示信息，<br>
	 *         调用模块只需要根据本方法<br>
	 *         返回的返回值确定是否进行相应的提示信息。
	 */
	public static int insertString(Editor editor, String data, CharacterStyle locStyle) {
		int ret = -1;
		try {
			editor.insertString(data, locStyle);
			ret = 0;
		} catch (OutOfMemoryError e) {
			DebugTracer.trace(e);
			showErrorDialog(editor);
		}

		return ret;
	}

	/**
	 * 根据编辑组件的父节点的类型，确定对话框的类型，并创建相应的对话框，
	 * 因为用户可能想把另一个框架作为出错对话框，所以这边对于该框架的有效性不作检查 。<br>
	 */

	private static MessageDialog createDefaultDialog(Editor editor) {
		// The dialog's owner is the nearest Window above the editor: a Dialog or Frame becomes the
		// owner, and otherwise an ownerless DefaultErrorDialog is made modal through the JDialog
		// cast.
		MessageDialog dlg = null;
		Component parent = getParent(editor);
		boolean modal = true;
		if (parent instanceof Dialog) {
			dlg = new DefaultErrorDialog((Dialog) parent, modal);
		} else if (parent instanceof Frame) {
			dlg = new DefaultErrorDialog((Frame) parent, modal);
		} else {
			dlg = new DefaultErrorDialog();
			( (JDialog) dlg).setModal(modal);
		}
		return dlg;
	}

	/**
	 * 安全的加载文件<br>
	 * 
	 * @param editor
	 * @param runnable
	 *            与文件名一起交给编辑器加载的处理。
	 * @param fileName
	 *            待加载的文件名。
	 * @throws IOException.
	 * @return 执行的结果：<br>
	 *         0加载文件内容成功。<br>
	 *         -1加载文件内容失败的情况下。编辑器会对自身内存枯竭的问题进行处理，并弹出相应的提示信息，<br>
	 *         调用模块需要根据本方法返回的返回值确定是否进行相应的提示信息。
	 */
	public static int loadFile(Editor editor, Runnable runnable, String fileName) throws IOException {
		int ret = -1;
		try {
			// An IOException from the editor is not caught and passes straight to the caller; only
			// memory exhaustion is turned into -1.
			editor.loadFile(fileName, runnable);
			ret = 0;
		} catch (OutOfMemoryError e) {
			DebugTracer.trace(e);
			showErrorDialog(editor);
		}
		return ret;
	}

	/**
	 * Tries the editor's configured dialog class first; any reflection failure is logged and
	 * swallowed, and a null result falls back to the default dialog.
	 */
	private static void showErrorDialog(Editor editor) {
		MessageDialog dlg = null;
		try {
			dlg = createDialog(editor);
		} catch (Exception e) {
			DebugTracer.trace(e);
		}
		if (dlg == null) {
			dlg = createDefaultDialog(editor);
		}
		// init() is called before the text setters, and the texts are the same bundle entries that
		// setDlgMessage applies.
		dlg.init();
		dlg.setTitle(res.getString("title"));
		dlg.setCaption(res.getString("caption"));
		dlg.setDetailMessage(res.getString("detailMsg"));
		dlg.showDialog();
	}

	/**
	 * Lets a caller fill its own MessageDialog with the standard out-of-memory texts; a null
	 * dialog is ignored.
	 */
	public static void setDlgMessage(MessageDialog dlg) {
		if (dlg != null) {
			dlg.setTitle(res.getString("title"));
			dlg.setCaption(res.getString("caption"));
			dlg.setDetailMessage(res.getString("detailMsg"));
		}
	}

	/**
	 * Climbs the container hierarchy until it reaches a Window; it returns null when the component
	 * is not inside any window.
	 */
	private static Component getParent(Component comp) {
		Component parent = comp.getParent();
		while (parent != null && ! (parent instanceof Window)) {
			parent = parent.getParent();
		}
		return parent;
	}

	/**
	 * The class named by the editor must have an accessible no-argument constructor; an instance
	 * that is not a MessageDialog is ignored and null is returned.
	 */
	private static MessageDialog createDialog(Editor editor) throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		MessageDialog dlg = null;
		String name = editor.getErrorDialogClassName();
		if (name != null && name.length() > 0) {
			Object obj = Class.forName(name).newInstance();
			if (obj instanceof MessageDialog) {
				dlg = (MessageDialog) obj;
			}
		}
		return dlg;
	}

}
