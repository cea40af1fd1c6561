package textComponent.search;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

import textComponent.log.DebugTracer;

/**
 * (內部のみ) <br>
 * Find and replace 的處理類別
 */
public class FindReplaceProcess {

	/**
	 * 外部執行此功能的 jTextArea 的參照
	 */
	private TextComponent textEditor;

	/**
	 * (內部) Find and replace 的查詢條件(建構子內建立)
	 */
	private FindCondition findCondition;

	/**
	 * (內部) Find and replace 的查詢條件(建構子內建立)
	 */
	private ReplaceCondition replaceCondition;

	/**
	 * 一次讀取的字串大小(單位:Byte)
	 */
	private static final int CACHE_SIZE = 256 * 1024;

	/**
	 * 替換處理的 1 單位字串長度(單位:Byte) .
	 */
	private static final int REPLACE_UNIT_SIZE = 128 * 1024;

	/**
	 * 未找到
	 */
	public static final int NOT_FOUND = -1;

	/**
	 * 在換取時未找到
	 */
	public static final int NOT_FOUND_IN_REPLACE = 0;

	/**
	 * 檢索到符合條件的內容
	 */
	public static final int FOUND = 1;

	/**
	 * 成功取代後的狀態
	 */
	public static final int REPLACE = 2;

	/**
	 * (內部針對 Find) <br>
	 * 是否循環查詢
	 */
	private boolean blLoopFind = false;

	/**
	 * (内部針對 find) 循環檢索的起點位置 (-1 為未開啟狀態)
	 */
	private int iLoopPort = -1;

	/**
	 * (內部) <br>
	 * 多次 find and replace 處理之間,保留查詢範圍用 <br>
	 * 查詢狀態,查詢到後會記录上次查詢到的範圍(位置從0開始)
	 */
	private Range range = null;

	/**
	 * (內部) <br>
	 * 是否是 "正規表現"
	 */
	private boolean blRegex = false;

	/**
	 * 分隔符號列表
	 */
	private static char[] separatorArray = null;

	/**
	 * (内部) 檢索的象徵字
	 */
	private String strSearch = null;

	/**
	 * (內部) 全部取代時,已取代的次數
	 */
	private int iReplaceCount = 0;

	/**
	 * 建構子(内部使用)
	 *
	 * @param textEditor 呼叫的文字編輯區的參照
	 */
	public FindReplaceProcess(final TextComponent textEditor) {
		this.textEditor = textEditor;
		findCondition = new FindCondition();
		replaceCondition = new ReplaceCondition();
	}

	/**
	 * (目前資料使用) <br>
	 * 再查詢檢索目標中尋找符合條件的内容 <br>
	 *
	 * @param findCondition 查詢條件
	 */
	public int find(final FindCondition findCondition) {
		// 檢查關鍵字
		if (findCondition == null || findCondition.getSearchFor() == null
				|| "".equals(findCondition.getSearchFor())) {
			return NOT_FOUND;
		}

		if (findCondition.isDown()) {
			// 從selectionEnd按順序搜尋
			return this.findInRange(findCondition, textEditor.getSelectionEnd(), this.getTextEndPort());
		} else {
			// 從selectionStart按逆序搜尋
			return this.findInRange(findCondition, 0, textEditor.getSelectionStart());
		}
	}

	/**
	 * (目前資料使用) <br>
	 * 再查詢檢索目標的特定範圍中尋找符合條件的内容 <br>
	 *
	 * @param findCondition 查詢條件
	 * @param iStart
	 * @param iEnd
	 */
	public int findInRange(final FindCondition findCondition, final int iStart, final int iEnd) {
		// 檢查關鍵字
		if (findCondition == null || findCondition.getSearchFor() == null
				|| "".equals(findCondition.getSearchFor())) {
			return NOT_FOUND;
		}
		// An empty or inverted span gives NOT_FOUND, for example a downward find with the caret
		// already at the text end.
		if (iStart < 0 || iEnd > this.getTextEndPort() || iStart >= iEnd) {
			return NOT_FOUND;
		}

		this.findCondition = findCondition;

		// A different loop start makes the stored range meaningless for the wrap checks in
		// searchNext and searchPrevious, so it is cleared before they read it.
		if (this.findCondition.isLoopSearch() && this.iLoopPort != this.findCondition.getLoopPort()) {
			range = null;
		}

		blRegex = this.findCondition.isRegex();
		blLoopFind = this.findCondition.isLoopSearch();
		iLoopPort = this.findCondition.getLoopPort();
		// getSearchKey reads blRegex, so blRegex must be assigned first, or the key would be
		// lowercased under the previous mode.
		strSearch = this.getSearchKey();

		try {
			if (findCondition.isDown()) {
				// 從起始位置Start按順序搜尋到End
				this.range = findNext(iStart, iEnd);
			} else {
				// 從起始位置Start按逆序搜尋到End
				this.range = this.findPrevious(iEnd, iStart);
			}
		} catch (final BadLocationException e) {
			this.range = null;
			DebugTracer.trace(e);
		}

		if (this.range == null || this.range.iStart == -1) {
			return NOT_FOUND;
		} else {
			// 在捲軸所在位置畫面檢索到文字
			paintWords(this.range);
			return this.range.iStart;
		}
	}

	/**
	 * (目前資料使用) <br>
	 * 再查詢檢索目標中尋找下一個符合條件的内容
	 *
	 * @return int 找到的位置,找不到時為 NOT_FOUND
	 */
	public int findNext() {
		return this.find(this.findCondition);
	}

	/**
	 * (目前資料使用) <br>
	 * 再查詢檢索目標中尋找符合條件的内容,再取代成指定的字串 <br>
	 *
	 * @param condition 取代的條件
	 * @return int FindReplaceProcess.NOT_FOUND :條件無效
	 *         FindReplaceProcess.NOT_FOUND_IN_REPLACE :尋找不到取代對象
	 *         FindReplaceProcess.FOUND :檢索到符合條件的內容
	 *         FindReplaceProcess.REPLACE :檢索到符合條件的內容并成功取代
	 */
	public int replace(final ReplaceCondition condition) {
		// 確認 condition 裡有無資料
		if (condition == null || condition.getSearchFor() == null
				|| "".equals(condition.getSearchFor())
				|| condition.getStrReplace() == null) {
			return NOT_FOUND;
		}

		// 向下取代
		if (condition.isDown()) {
			// Downward replace starts at the selection start, not its end as find does, so the
			// currently selected match can be found again and pass isReplace.
			return this.replaceInRange(condition, textEditor.getSelectionStart(), this.getTextEndPort());
		} else {
			return this.replaceInRange(condition, 0, textEditor.getSelectionEnd());
		}
	}

	/**
	 * (目前資料使用) <br>
	 * 再查詢檢索目標中尋找符合條件的内容,再取代成指定的字串 <br>
	 *
	 * @param condition 取代的條件
	 * @return int FindReplaceProcess.NOT_FOUND_IN_REPLACE :尋找不到取代對象
	 *         FindReplaceProcess.FOUND :檢索到符合條件的內容
	 *         FindReplaceProcess.REPLACE :檢索到符合條件的內容并成功取代
	 */
	public int replaceInRange(final ReplaceCondition condition, final int iStart, final int iEnd) {
		int iResult = NOT_FOUND_IN_REPLACE;
		// 確認 condition 裡有無資料
		if (condition == null || condition.getSearchFor() == null
				|| "".equals(condition.getSearchFor())
				|| condition.getStrReplace() == null) {
			return iResult;
		}

		if (iStart < 0 || iEnd > this.getTextEndPort() || iStart >= iEnd) {
			return iResult;
		}

		this.replaceCondition = condition;

		this.findCondition = condition;

		Range range = null;

		this.blRegex = this.findCondition.isRegex();
		this.blLoopFind = this.findCondition.isLoopSearch();
		// As in findInRange, blRegex is set before the key is built.
		this.strSearch = this.getSearchKey();
		// These are paired with the calls in finally, so an exception still closes the compound
		// edit.
		textEditor.replaceBegin();
		textEditor.compoundEditBegin();

		try {
			// 向下取代
			if (this.replaceCondition.isDown()) {
				// 從起始位置Start按順序搜尋到End
				range = findNext(iStart, iEnd);

				// 判斷是否执行替换处理
				if (isReplace(range)) {
					this.replace(range.iStart);
					// 从替换后的字符串下一个字段开始,再次进行查询
					range = this.findNext(range.iStart + this.replaceCondition.getStrReplace().length(),
							iEnd + (this.replaceCondition.getStrReplace().length() - this.strSearch.length()));

					// Results are bit flags. NOT_FOUND_IN_REPLACE is 0, FOUND is 1 and REPLACE is
					// 2, so a replace followed by a further match returns 3.
					iResult = iResult | REPLACE;
				}

			} else {
				// 從起始位置Start按逆序搜尋到End
				range = this.findPrevious(iEnd, iStart);

				// 判斷是否执行替换处理
				if (isReplace(range)) {
					this.replace(range.iStart);

					// 从替换后的字符串再次进行查询(和"向下"不同,"向上"不需要重新指定起始位置)
					range = this.findPrevious(range.iStart, iStart);

					iResult = iResult | REPLACE;
				}
			}

			if (range == null || range.iStart == -1) {
				// 尚未找到查詢的對象
				return iResult;
			} else {
				// 在捲軸所在位置畫面檢索到文字
				paintWords(range);
				return iResult | FOUND;
			}

		} catch (final BadLocationException e) {
			DebugTracer.trace(e);
			return iResult;
		} catch (final OutOfMemoryError e) {
			textEditor.setStatusForOutOfMemory();
			DebugTracer.trace(e);
			// The status is set for the editor, then the error is rethrown rather than swallowed.
			throw e;
		} finally {
			textEditor.compoundEditEnd();
			textEditor.replaceEnd();
		}
	}

	/**
	 * (目前資料使用) <br>
	 * 再查詢檢索目標中尋找符合條件的内容,再取代成指定的字串(全部取代) <br>
	 *
	 * @param condition 取代的條件
	 * @return 返回int類型，取代的次數
	 */
	public int replaceAll(final ReplaceCondition condition) {
		int count = 0;

		// 確認 condition 裡有無資料
		if (condition == null || condition.getSearchFor() == null
				|| "".equals(condition.getSearchFor())
				|| condition.getStrReplace() == null) {
			return count;
		}

		this.replaceCondition = condition;
		this.findCondition = condition;
		this.blRegex = this.findCondition.isRegex();
		this.blLoopFind = this.findCondition.isLoopSearch();
		this.strSearch = getSearchKey();
		textEditor.replaceBegin();
		textEditor.compoundEditBegin();

		try {
			// 全部替換
			int iStart = 0;
			int iEnd = textEditor.getLineEndOffset(textEditor.getLineCount() - 1) - 1;

			if (this.replaceCondition.isReplaceInSelectText()) {
				// 在选择的文字中替换功能生效
				iStart = textEditor.getSelectionStart();
				iEnd = textEditor.getSelectionEnd();
			}

			if (iStart >= iEnd) {
				// Returning here still runs finally, so begin and end stay balanced.
				return 0;
			}

			// This must run before any text changes, because it predicts from the unreplaced lines
			// where the selection start will land after replacing.
			final int[] selPositions = this.adjustSelection();

			final StringBuffer sb = new StringBuffer(FindReplaceProcess.CACHE_SIZE);
			int iRet = -1;
			int iUnitLen = 0;
			int iNewStt = 0;
			Range range = new Range();
			this.iReplaceCount = 0;

			while ((range = this.findNext(iStart, iEnd)) != null
					&& (iRet = range.iStart) != -1 && iRet < iEnd) {
				iUnitLen = REPLACE_UNIT_SIZE;

				// 剩餘範圍小於一個單位時只處理到範圍結尾
				if (iUnitLen > iEnd - iRet) {
					iUnitLen = iEnd - iRet;
				} else {
					// 只到行尾
					iUnitLen = textEditor.getLineEndOffset(textEditor.getLineOfOffset(iRet + REPLACE_UNIT_SIZE)) - 1 - iRet;

					if (iUnitLen > iEnd - iRet) {
						iUnitLen = iEnd - iRet;
					}
				}

				iNewStt = this.replaceRange(iRet, iRet + iUnitLen, sb);
				// The end bound shifts by the chunk's growth. For example, a chunk 10..50 rebuilt
				// into 46 chars gives iNewStt 56, so iEnd grows by 6.
				iEnd = iEnd + (iNewStt - (iRet + iUnitLen));

				iStart = iNewStt;
				count = this.iReplaceCount;
			}

			if (selPositions != null && selPositions.length != 0) {
				// Only the start line and its adjusted in-line offset are used. The caret goes to
				// that offset from the line's new start.
				final int p1 = textEditor.getLineStartOffset(selPositions[0]) + selPositions[1];
				textEditor.setCaretPosition(p1);
			}

		} catch (final BadLocationException e) {
			DebugTracer.trace(e);
			return count;
		} catch (final OutOfMemoryError e) {
			textEditor.setStatusForOutOfMemory();
			DebugTracer.trace(e);
			throw e;
		} finally {
			textEditor.repaint();
			textEditor.compoundEditEnd();
			textEditor.replaceEnd();
		}

		return count;
	}

	/**
	 * (內部使用) <br>
	 * 替換后的正式寫入文本(緩沖)
	 *
	 */
	private void replace(final int iStart) {
		final int iSearchLen = this.strSearch.length();

		if (iSearchLen > 0) {
			textEditor.remove(iStart, iSearchLen);
			textEditor.insert(iStart, this.replaceCondition.getStrReplace());

			if (this.replaceCondition.isDown()) {
				// The caret is placed past the new text going down, and at its start going up, so
				// the next search skips it.
				textEditor.setCaretPosition(iStart + this.replaceCondition.getStrReplace().length());
			} else {
				textEditor.setCaretPosition(iStart);
			}
		}
	}

	/**
	 * (内部使用) <br>
	 * 一段範圍的內容 find and replace 并返回一個替换后的最新位置. <br>
	 * 為了避免 append 性能過低,故先寫入 StringBuffer 中,然后一次寫入文本中.
	 *
	 */
	private int replaceRange(final int iStart, final int iEnd, final StringBuffer sb)
			throws BadLocationException {
		// 清空 StringBuffer
		sb.delete(0, sb.length());

		final int startLine = textEditor.getLineOfOffset(iStart);
		final int endLine = textEditor.getLineOfOffset(iEnd);

		String strLine = null;

		if (startLine != endLine) {
			final int offset = iStart - textEditor.getLineStartOffset(startLine);
			strLine = textEditor.getLineText(startLine).substring(offset);
			this.replaceInStr(strLine, sb, startLine, offset);
		}

		// 再替換中間的數行
		for (int i = startLine + 1; i < endLine; i++) {
			strLine = textEditor.getLineText(i);
			// Lines are joined with '\n' in the rebuilt block, which replaces the original span in
			// one remove and insert.
			sb.append('\n');
			this.replaceInStr(strLine, sb, i, 0);
		}

		// 再替換最後一行
		int iStrOffset = 0;
		int iEndOffset = 0;

		if (startLine == endLine) {
			iStrOffset = iStart - textEditor.getLineStartOffset(startLine);
		}

		iEndOffset = iEnd - textEditor.getLineStartOffset(endLine);
		strLine = textEditor.getLineText(endLine).substring(iStrOffset, iEndOffset);

		if (startLine < endLine) {
			sb.append('\n');
		}

		this.replaceInStr(strLine, sb, endLine, iStrOffset);
		// 刪除選取所在的字串,然后再顯示新寫入的字串
		textEditor.remove(iStart, iEnd - iStart);
		textEditor.insert(iStart, sb.toString());

		// This is the new end of the replaced chunk, where the next search resumes.
		return iStart + sb.length();
	}

	/**
	 * (內部使用) <br>
	 * Find 資料使用 <br>
	 * 從起始位置Start按順序搜尋到End中符合 findCondition 的内容
	 *
	 * @param iStart 開始搜尋位置
	 * @param iEnd 終止位置
	 */
	private Range findNext(int iStart, final int iEnd) throws BadLocationException {
		// 取得查詢範圍
		Range range = this.searchNext(iStart, iEnd);

		// In regex mode the whole-word option is not applied.
		if (this.blRegex) {
			return range;
		} else {
			while (range != null && range.iStart != -1) {
				// 沒有指定 "全文相符(匹配單字)" 的條件
				if (!this.findCondition.isWholeMatch()) {
					break;
				}

				// 符合條件下
				if (this.isMatchWholeWords(range.iStart)) {
					break;

				} else {
					// 不符合條件下,再從下一個字起重新查詢
					iStart = range.iStart + this.strSearch.length();

					// Fewer chars remain than the key's length, so no further match is possible.
					if (iStart > this.getTextEndPort() - this.strSearch.length()) {
						return null;
					}

					range = this.searchNext(iStart, iEnd);
				}
			}
			return range;
		}
	}

	/**
	 * (內部使用) <br>
	 * Find 資料使用 <br>
	 * 從起始位置 Start 按逆序搜尋到 End 中符合 findCondition 的内容
	 *
	 * @param iStart 開始位置
	 * @param iEnd 終止位置
	 */
	private Range findPrevious(int iStart, final int iEnd) throws BadLocationException {
		// 取得查詢範圍
		Range range = this.searchPrevious(iStart, iEnd);

		if (this.blRegex) {

			return range;

		} else {

			while (range != null && range.iStart != -1) {
				// 沒有指定 "全文相符(匹配單字)" 的條件
				if (!this.findCondition.isWholeMatch()) {
					break;
				}

				// 符合條件
				if (this.isMatchWholeWords(range.iStart)) {
					break;
				} else {
					// 不符合條件,再從前一個字起重新查詢
					iStart = range.iStart;

					// 到開始字位置還找不到的話,就找不到了..
					if (iStart < this.strSearch.length() - 1) {
						return null;
					}

					range = this.searchPrevious(iStart, iEnd);
				}
			}
			return range;
		}
	}

	/**
	 * (內部使用) <br>
	 * Find資料使用 <br>
	 * 從起始位置Start按順序搜尋到End中符合findCondition的内容
	 *
	 * @param iStart 開始位置
	 * @param iEnd 終止位置
	 */
	private Range searchNext(final int iStart, final int iEnd) throws BadLocationException {

		// 取得起始位置所在的行數
		final int startLine = textEditor.getLineOfOffset(iStart);

		// 取得終止位置所在的行數
		final int iLineCount = textEditor.getLineCount();
		int iEndLine = iLineCount - 1;

		if (iEnd < this.getTextEndPort()) {
			iEndLine = textEditor.getLineOfOffset(iEnd);
		}

		// 起始位置在行中的第幾個字
		final int startOffset = iStart - textEditor.getLineStartOffset(startLine);

		int i = 0;

		// 沒啟用"循環找尋"功能
		if (!this.blLoopFind) {
			// This assigns the field range, not a local, so the next call's wrap check at the loop
			// start sees this result.
			range = searchNextInLine(startLine, startOffset);

			// On the first line a match counts only if it ends within iEnd.
			if (range != null && -1 != range.iStart && range.iEnd <= iEnd) {
				return range;
			}

			// When the bound is the text end, later lines need no end check.
			if (iEnd == this.getTextEndPort()) {

				for (i = startLine + 1; i <= iEndLine; i++) {
					range = searchNextInLine(i, 0);

					if (range != null && -1 != range.iStart) {
						return range;
					}
				}

				return null;
			} else {

				// 從下一行起,找到終止行之間的內容
				for (i = startLine + 1; i < iEndLine; i++) {
					range = searchNextInLine(i, 0);

					if (range != null && -1 != range.iStart) {
						return range;
					}
				}

				// 查詢終止行
				if (startLine == iEndLine) {
					range = searchNextInLine(iEndLine, iStart);
				} else {
					range = searchNextInLine(iEndLine, 0);
				}

				if (range != null && -1 != range.iStart && range.iEnd <= iEnd) {
					return range;
				}

				return null;
			}
		} else {
			// "循環找尋" (loop find)

			int loopPointLine = textEditor.getLineOfOffset(iLoopPort);

			if (iStart >= iLoopPort) {
				// 開始點在循環起點之後,例:3~20 下 find 10 處理

				// 上次找到的範圍已到達循環起點時結束
				if (range != null && -1 != range.iStart) {
					// The field range still holds the result of the previous search here. If it
					// ended at the loop start or straddled it, the search has wrapped all the way
					// round, so returning null ends the loop.
					if (range.iEnd == iLoopPort || (range.iStart < iLoopPort && range.iEnd > iLoopPort)) {
						return null;
					}
				}

				// 從起始位置到結尾位置之間查詢
				range = searchNextInLine(startLine, startOffset);

				if (range != null && -1 != range.iStart) {
					return range;
				}

				for (i = startLine + 1; i < iLineCount; i++) {
					range = searchNextInLine(i, 0);

					if (range != null && -1 != range.iStart) {
						return range;
					}
				}

				// 再從開頭到循環起點之間查詢
				for (i = 0; i < loopPointLine; i++) {
					range = searchNextInLine(i, 0);

					if (range != null && -1 != range.iStart) {
						return range;
					}
				}

				range = searchNextInLine(loopPointLine, 0);

				// 只接受循環起點之前的結果
				if (range != null && -1 != range.iStart && range.iStart < iLoopPort) {
					return range;
				}
			}

			// 開始找尋位置在循環起點之前
			if (iStart < iLoopPort) {

				// 在開始和循環位置之間尋找
				// 如果起始位置和循環起點在同一行,那麼從起始位置開始查詢,否則從本行最開始查詢
				if (startLine != loopPointLine) {
					range = searchNextInLine(startLine, startOffset);

					if (range != null && -1 != range.iStart) {
						return range;
					}
				}

				// 從下一行起,找到循環起點所在行之間的內容
				for (i = startLine + 1; i < loopPointLine; i++) {
					range = searchNextInLine(i, 0);

					if (range != null && -1 != range.iStart) {
						return range;
					}
				}

				// 循環起點所在行:若與起始行同一行,從起始位置開始查詢
				if (startLine == loopPointLine) {
					range = searchNextInLine(loopPointLine, iStart - textEditor.getLineStartOffset(loopPointLine));
				} else {
					range = searchNextInLine(loopPointLine, 0);
				}

				// 只接受循環起點之前的結果
				if (range != null && -1 != range.iStart && range.iStart < iLoopPort) {
					return range;
				}

				return null;
			}
		}
		return null;
	}

	/**
	 * (内部使用) searchNext調用的按行檢索
	 *
	 * @param iLine 要調用的行
	 * @param offset 在這一行開始查詢的位置
	 */
	private Range searchNextInLine(final int iLine, final int offset) throws BadLocationException {
		final String content = textEditor.getLineText(iLine);
		final int end = content.length();

		return searchNextInLine(iLine, offset, end);
	}

	/**
	 * (內部使用) searchNext 調用的按行檢索
	 *
	 * @param iLine 要調用的行
	 * @param iStart 開始位置
	 * @param iEnd 終止位置
	 */
	private Range searchNextInLine(final int iLine, final int iStart, final int iEnd)
			throws BadLocationException {
		final String strLine = this.getLineText(iLine);

		if (iEnd < 0 || iEnd > strLine.length()) {
			return null;
		}

		if (iStart < 0 || iStart >= iEnd) {
			return null;
		}

		Range range = null;
		Pattern p = null;
		Matcher m = null;

		if (this.blRegex) {
			// 在 regex mode 時,".*" 無法得到正確的範圍,故特別處理
			if (".*".equals(this.strSearch)) {
				// 範圍為起始位置的一個字
				range = new Range(textEditor.getLineStartOffset(iLine) + iStart,
						textEditor.getLineStartOffset(iLine) + iStart + 1);
				return range;
			}

			p = Pattern.compile(this.strSearch, this.findCondition.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE);

			final String subString = strLine.substring(iStart, iEnd);
			m = p.matcher(subString);

			while (m.find()) {
				// 空的匹配結果無法前進,跳過
				if (m.start() == m.end()) {
					continue;
				}
				range = new Range(textEditor.getLineStartOffset(iLine) + m.start() + iStart,
						textEditor.getLineStartOffset(iLine) + m.end() + iStart);
				return range;
			}

		} else {

			int iReturnIndex = -1;

			// 範圍到行尾的情况
			if (iEnd == strLine.length()) {

				// 利用 indexOf(,) 取出起始位置
				iReturnIndex = strLine.indexOf(this.strSearch, iStart);

				if (iReturnIndex != -1) {
					// 儲存當前查找到的起始位置
					final int iStartPort = textEditor.getLineStartOffset(iLine) + iReturnIndex;
					// 儲存當前查找到的終止位置
					return new Range(iStartPort, iStartPort + this.strSearch.length());
				}

			} else {

				final String subString = strLine.substring(iStart, iEnd);
				iReturnIndex = subString.indexOf(this.strSearch);

				if (iReturnIndex != -1) {
					// 儲存當前查找到的起始位置
					final int iStartPort = textEditor.getLineStartOffset(iLine) + iReturnIndex + iStart;
					// 儲存當前查找到的終止位置
					return new Range(iStartPort, iStartPort + this.strSearch.length());
				}
			}
		}

		return null;
	}

	/**
	 * (內部使用) <br>
	 * Find資料使用 <br>
	 * 從起始位置Start按逆序搜尋到End中符合findCondition的内容
	 *
	 * @param iStart 開始位置
	 * @param iEnd 終止位置
	 */
	private Range searchPrevious(final int iStart, final int iEnd) throws BadLocationException {
		// 計算行數
		final int startLine = textEditor.getLineOfOffset(iStart);
		final int endLine = textEditor.getLineOfOffset(iEnd);

		final int startOffset = iStart - textEditor.getLineStartOffset(startLine);

		final int iLineCount = textEditor.getLineCount();

		int i = 0;

		if (this.blLoopFind) {

			// 取得循環起點所在的行數
			final int loopPointLine = textEditor.getLineOfOffset(iLoopPort);

			// 開始點在循環起點之前(含)
			if (iStart <= iLoopPort) {

				// 上次找到的範圍已到達循環起點時結束
				if (range != null && -1 != range.iStart) {
					if (range.iStart == this.iLoopPort
							|| (range.iStart < this.iLoopPort && range.iEnd > this.iLoopPort)) {
						return null;
					}
				}

				// 從起始位置往前找本行
				range = searchPreviousInLine(startLine, startOffset);

				if (range != null && -1 != range.iStart) {
					return range;
				}

				// 從上一行起找到第一行為止
				for (i = startLine - 1; i >= 0; i--) {
					range = searchPreviousInLine(i, this.getLineText(i).length());

					if (range != null && -1 != range.iStart) {
						return range;
					}
				}

				// 從文本末尾找到檢索的起始點
				for (i = iLineCount - 1; i > loopPointLine; i--) {
					range = searchPreviousInLine(i, this.getLineText(i).length());

					if (range != null && -1 != range.iStart) {
						return range;
					}
				}

				// After the loop, i equals loopPointLine.
				range = searchPreviousInLine(i, this.getLineText(i).length());

				// 只接受循環起點之後的結果
				if (range != null && -1 != range.iStart && range.iEnd > iLoopPort) {
					return range;
				}

				return null;
			}

			// 開始找尋位置在循環起點之后
			if (iStart > iLoopPort) {

				// 如果起始位置和循環起點在同一行,那么從起始位置開始查詢,否則從本行最後開始查詢
				if (startLine != loopPointLine) {
					range = this.searchPreviousInLine(startLine, startOffset);

					if (range != null && -1 != range.iStart) {
						return range;
					}
				}

				for (i = startLine - 1; i > loopPointLine; i--) {
					range = this.searchPreviousInLine(i, this.getLineText(i).length());

					if (range != null && -1 != range.iStart) {
						return range;
					}
				}

				if (startLine == loopPointLine) {
					range = this.searchPreviousInLine(loopPointLine, iStart - textEditor.getLineStartOffset(loopPointLine));
				} else {
					range = this.searchPreviousInLine(loopPointLine, this.getLineText(loopPointLine).length());
				}

				if (range != null && -1 != range.iStart && range.iEnd > iLoopPort) {
					return range;
				}

				return null;
			}
		} else {

			range = this.searchPreviousInLine(startLine, startOffset);

			// 找到的位置必須在終止位置之後
			if (range != null && -1 != range.iStart && range.iStart >= iEnd) {
				return range;
			}

			String strLine = null;

			// 終止位置為0時,一直檢索到文件開頭
			if (iEnd == 0) {

				for (i = startLine - 1; i >= 0; i--) {
					strLine = textEditor.getLineText(i);

					range = this.searchPreviousInLine(i, strLine.length());

					if (range != null && -1 != range.iStart) {
						return range;
					}
				}

				return null;
			}

			// 從上一行起找到終止行為止
			for (i = startLine - 1; i > endLine; i--) {
				strLine = textEditor.getLineText(i);
				range = this.searchPreviousInLine(i, strLine.length());

				if (range != null && -1 != range.iStart) {
					return range;
				}
			}

			// 核對最後一行內容,如果結束行和開始在同一行,則从0開始
			if (startLine == endLine) {
				range = this.searchPreviousInLine(startLine, iStart - textEditor.getLineStartOffset(startLine));
			} else {
				range = this.searchPreviousInLine(endLine, this.getLineText(endLine).length());
			}

			// 找到的位置必須在終止位置之後
			if (range != null && -1 != range.iStart && range.iStart >= iEnd) {
				return range;
			}

			return null;
		}

		return null;
	}

	/**
	 * (内部使用) 按行從searchPrevious中找到一次内容
	 *
	 * @param offset 搜尋範圍
	 * @param iLine 要調用的行
	 */
	private Range searchPreviousInLine(final int iLine, final int offset) throws BadLocationException {
		return searchPreviousInLine(iLine, 0, offset);
	}

	/**
	 * (内部使用) 按行從searchPrevious中找到一次内容
	 *
	 * @param iStart 搜尋範圍(开始)
	 * @param iEnd 搜尋範圍(结束)
	 * @param iLine 要調用的一行
	 */
	private Range searchPreviousInLine(final int iLine, final int iStart, final int iEnd)
			throws BadLocationException {
		final String strLine = this.getLineText(iLine);

		if (iEnd < 0 || iEnd > strLine.length()) {
			return null;
		}

		if (iStart < 0 || iStart >= iEnd) {
			return null;
		}

		Range range = null;
		Pattern p = null;
		Matcher m = null;

		if (this.blRegex) {
			// 在 regex mode 時,".*" 無法得到正確的範圍,故特別處理
			if (".*".equals(this.strSearch)) {
				// 範圍為終止位置前的最後一個字

				range = new Range(textEditor.getLineStartOffset(iLine) + iEnd - 1,
						textEditor.getLineStartOffset(iLine) + iEnd);
				return range;
			}

			p = Pattern.compile(this.strSearch, this.findCondition.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE);

			final String subString = strLine.substring(iStart, iEnd);
			m = p.matcher(subString);

			// 儲存當前查找到的起始位置
			int start = -1;
			// 儲存當前查找到的終止位置
			int end = -1;

			// 取得最後一個匹配結果
			while (m.find()) {
				// 儲存尋找結果(空的匹配結果無法前進,跳過)
				if (m.start() != m.end()) {
					start = m.start();
					end = m.end();
				}
			}

			// 有尋找到結果
			if (-1 != start && -1 != end) {
				range = new Range(textEditor.getLineStartOffset(iLine) + start + iStart,
						textEditor.getLineStartOffset(iLine) + end + iStart);
			}

			return range;

		} else {

			// 取得指定的 range 一次取得内容
			final String subString = strLine.substring(iStart, iEnd);

			// 利用 lastIndexOf 尋找
			final int iReturnIndex = subString.lastIndexOf(this.strSearch, iEnd - 1);

			if (iReturnIndex != -1) {
				// 儲存當前查找到的起始位置
				final int iStartPort = textEditor.getLineStartOffset(iLine) + iReturnIndex + iStart;
				// 儲存當前查找到的終止位置
				return new Range(iStartPort, iStartPort + this.strSearch.length());
			}
		}

		return null;
	}

	/**
	 * (内部使用,針對 Find) <br>
	 * 選取引數 range 指定的範圍
	 */
	private void paintWords(final Range range) {
		// Setting then moving the caret selects the match and leaves the caret at its end.
		textEditor.setCaretPosition(range.iStart);
		textEditor.moveCaretPosition(range.iEnd);
	}

	/**
	 * (内部件使用) <br>
	 * 不區分大小寫且非正規表現時,將行內容轉成小寫
	 */
	private String getLineText(final int iLine) throws BadLocationException {
		String str = textEditor.getLineText(iLine);

		// Plain-text case-insensitive search lowercases both the line and the key; regex mode uses
		// Pattern.CASE_INSENSITIVE instead. This rule and getSearchKey must stay identical.
		if (!this.blRegex && !this.findCondition.isCaseSensitive()) {
			str = str.toLowerCase();
		}
		return str;
	}

	/**
	 * (内部件使用) <br>
	 * 不區分大小寫且非正規表現時,將檢索字串轉成小寫
	 */
	private String getSearchKey() {
		String key = this.findCondition.getSearchFor();

		if (!this.blRegex && !this.findCondition.isCaseSensitive()) {
			key = key.toLowerCase();
		}

		return key;
	}

	/**
	 * (内部使用) 對查詢符合條件的位置文字串的單字比對
	 *
	 * @param iPos 符合條件的字串起始位置
	 * @return boolean 同條件回傳 true,otherwise false
	 */
	private boolean isMatchWholeWords(final int iPos) throws BadLocationException {
		final int iLine = textEditor.getLineOfOffset(iPos);
		final int iOffset = iPos - textEditor.getLineStartOffset(iLine);
		final String strLine = textEditor.getLineText(iLine);

		// 不在行首時,前一個字必須是分隔符號
		if (iOffset > 0) {
			if (!this.isSeparator(strLine.charAt(iOffset - 1))) {
				return false;
			}
		}

		final int keyLen = strSearch.length();

		// 不在行尾時,後一個字必須是分隔符號
		if (iOffset + keyLen < strLine.length()) {
			if (!this.isSeparator(strLine.charAt(iOffset + keyLen))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * (内部使用) 判斷分隔符號
	 *
	 * @param oneChar 判斷字以確定是否為分隔字元
	 * @return 符合條件則返回 true
	 */
	private boolean isSeparator(final char oneChar) {
		int iReturn = -1;

		// 分隔符陣列(排序後以二分搜尋查找)
		if (FindReplaceProcess.separatorArray == null) {
			final char[] cs = new char[] {
					0x20, 0x0a, 0x0d, 0x09, 0x3b,
					0xff1b, 0x2c, 0xff0c, 0x2e, 0x3002,
					0x21, 0xff01, 0x3f, 0xff1f, 0x3a,
					0xff1a, 0x22, 0x201c, 0x28, 0xff08,
					0x29, 0xff09, 0x5B, 0x5B, 0x5D,
					0x5D, 0x3C, 0x3E, 0x2F, 0x5C,
					0x7C, 0x3D, 0x2B, 0x2D, 0x2A,
					0x26, 0x5E, 0x25, 0x24, 0x23,
					0x40, 0x21, 0x7E, 0x60, 0x27,
					0x5F, 0x00
			};

			// binarySearch needs a sorted array, so the table is sorted once, at the moment it is
			// stored in the shared static field. Repeated entries do not change the membership
			// result.
			Arrays.sort(FindReplaceProcess.separatorArray = cs);
		}

		// A negative result means the character is not in the table.
		iReturn = Arrays.binarySearch(FindReplaceProcess.separatorArray, oneChar);

		if (iReturn >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * (内部使用) 以 strData 為引數 find and replace 之後寫入 buffer 中
	 *
	 * @param strData 初始資料
	 */
	private void replaceInStr(final String strData, final StringBuffer buffer,
			final int iLine, final int iOffset)
			throws BadLocationException {
		int iRet = -1;
		int index = 0;
		int count = 0;

		final String strReplace = this.replaceCondition.getStrReplace();
		String str = strData;

		// 不區分大小写
		if (!this.findCondition.isCaseSensitive()) {
			str = strData.toLowerCase();
		}

		while ((iRet = str.indexOf(this.strSearch, index)) != -1) {
			buffer.append(strData.substring(index, iRet));

			if (!this.replaceCondition.isWholeMatch()) {
				buffer.append(strReplace);
				this.iReplaceCount++;
			} else {
				// 不是完整單字,保留原文
				if (!this.isMatchWholeWords(textEditor.getLineStartOffset(iLine) + iRet + iOffset)) {
					buffer.append(strData.substring(iRet, iRet + this.strSearch.length()));
				} else {
					// 取代字串
					buffer.append(strReplace);
					this.iReplaceCount++;
				}
			}

			index = iRet + this.strSearch.length();
			count++;
		}

		// With no match the whole input is copied; otherwise only the tail after the last match
		// remains.
		if (count == 0) {
			buffer.append(strData);
		} else if (index < strData.length()) {
			buffer.append(strData.substring(index));
		}
	}

	/**
	 * 計算起始位置
	 *
	 * @param iLine 範圍開始的行
	 * @param iOffset 範圍開始的偏移
	 * @return 適用後的位置
	 */
	private int adjustSelStart(final int iLine, final int iOffset) throws BadLocationException {
		int ret = iOffset;

		// 沒有指定 "選取範圍內" 的條件
		if (!this.replaceCondition.isReplaceInSelectText()) {

			// 行的初始位置
			final int ilineStart = textEditor.getLineStartOffset(iLine);

			// 取代的字串
			final String strReplace = this.replaceCondition.getStrReplace();
			// 取得該行的字串的内容
			final String strLine = this.getLineText(iLine);
			// 取代前後的長度差
			final int iLen = strReplace.length() - this.strSearch.length();

			int iFindPort = -1; // 找尋檢索字元的位置
			int iNewOffset = iOffset;
			final boolean blWholeWord = this.replaceCondition.isWholeMatch();

			for (int iIndex = 0; (iFindPort = strLine.indexOf(this.strSearch, iIndex)) != -1; iIndex = iFindPort
					+ this.strSearch.length()) {
				if (iFindPort >= iOffset) {
					break;
				}

				// 以單字比對方式提取,以單字為單位再確認
				if (blWholeWord && !this.isMatchWholeWords(ilineStart + iFindPort)) {
					continue;
				}

				// 檢索到字與開頭之間的位置
				if (iFindPort + this.strSearch.length() <= iOffset) {
					// A whole match before the offset shifts it by the length change. For example,
					// with "ab" replaced by "xyz" in the line "ab abcd" at offset 5, two matches
					// give 7, which is just after the second "xyz".
					iNewOffset += iLen;
				} else if (iFindPort < iOffset) {
					// 位於檢索對象中间,移到檢索對象的起始位置
					iNewOffset -= iOffset - iFindPort;
				}
			}

			ret = iNewOffset;
		}

		return ret;
	}

	/**
	 * 計算終止位置
	 *
	 * @param iSttLine 範圍開始的行
	 * @param iEndLine 範圍結束的行
	 * @param iOffset 範圍 結束 的偏移
	 * @return 適用後的位置
	 */
	private int adjustSelEnd(final int iSttLine, final int iEndLine, final int iOffset)
			throws BadLocationException {
		final int iLineStt = textEditor.getLineStartOffset(iEndLine);
		int iSelOffset = 0;
		int iValidLen = 0;
		final int iSearchLen = this.strSearch.length();

		// 有選取取代範圍
		if (this.replaceCondition.isReplaceInSelectText()) {
			// 範圍選擇始
			final int iSelStart = textEditor.getSelectionStart();

			// 起始位置和終止位置同一行的情况,只計算範圍起始位置之後的內容
			if (iSttLine == iEndLine) {
				iSelOffset = iSelStart - textEditor.getLineStartOffset(iSttLine);
			}

			// 只計算完整落在選取範圍內的匹配
			iValidLen = iSearchLen - 1;
		}

		// 終止行的調整始位置
		int iStart = -1;
		int newStartOffset = iOffset - iSelOffset;
		final boolean isWhole = this.replaceCondition.isWholeMatch();
		final int len = this.replaceCondition.getStrReplace().length() - iSearchLen;

		// 取得終止行始位置到 end 範圍資料的内容
		final String lineStr = this.getLineText(iEndLine).substring(iSelOffset);

		for (int index = 0; (iStart = lineStr.indexOf(this.strSearch, index)) != -1; index = iStart + iSearchLen) {
			// 超出範圍則結束
			if (iStart + iValidLen >= iOffset - iSelOffset) {
				break;
			}

			// 以單字比對方式提取,以單字為單位再確認
			if (isWhole && !this.isMatchWholeWords(iLineStt + iSelOffset + iStart)) {
				continue;
			}

			// 檢索到字與開頭之間的位置
			if (iStart + iSearchLen <= iOffset - iSelOffset) {
				newStartOffset += len;
			} else if (iStart < iOffset - iSelOffset) {
				// 位於檢索對象中间,移到取代後字串的結尾
				newStartOffset += iStart + iSearchLen - (iOffset - iSelOffset) + len;
			}
		}
		return newStartOffset + iSelOffset;
	}

	/**
	 * 计算新的选择范围
	 *
	 */
	private int[] adjustSelection() throws BadLocationException {
		int[] retArray = null;
		int iSelStart = textEditor.getSelectionStart();
		int iSelEnd = textEditor.getSelectionEnd();

		// 選取範圍有效的情況
		if (iSelStart <= iSelEnd) {
			// 取得選取範圍的起始行列&結束行列
			final int iSelStartLine = textEditor.getLineOfOffset(iSelStart);
			final int iSelEndLine = textEditor.getLineOfOffset(iSelEnd);

			iSelStart = this.adjustSelStart(iSelStartLine, iSelStart - textEditor.getLineStartOffset(iSelStartLine));
			iSelEnd = this.adjustSelEnd(iSelStartLine, iSelEndLine, iSelEnd - textEditor.getLineStartOffset(iSelEndLine));
			retArray = new int[] {
					iSelStartLine, iSelStart, iSelEndLine, iSelEnd
			};
		}

		return retArray;
	}

	/**
	 * (外部處理資料使用) <br>
	 * 開啟循環檢索時,記錄目前的游標位置作為循環起點
	 */
	public void setLoopPort() {
		// The caret offset at this moment becomes the point where looped searches stop.
		this.iLoopPort = textEditor.getCaretPosition();
	}

	/**
	 * 檢索範圍的起始位置與終止位置組合
	 */
	private final class Range {

		/**
		 * 查詢到的起始位置
		 */
		int iStart = -1;

		/**
		 * 查詢到的終止位置
		 */
		int iEnd = -1;

		/**
		 * 提供初始值的建構子
		 *
		 * @param iStart
		 * @param iEnd
		 */
		public Range(final int iStart, final int iEnd) {
			this.iStart = iStart;
			this.iEnd = iEnd;
		}

		/**
		 * 預設建構子
		 */
		public Range() {
		}
	}

	/**
	 * 取得文字編輯區的最後位置
	 */
	public int getTextEndPort() {
		int iTextEnd = 0;

		try {
			if (textEditor != null) {
				// With no lines the end is 0.
				if (textEditor.getLineCount() > 0) {
					iTextEnd = textEditor.getLineEndOffset(textEditor.getLineCount() - 1) - 1;
				}
			}
		} catch (final BadLocationException e) {
			DebugTracer.trace(e);
		}

		return iTextEnd;
	}

	/**
	 * 判斷本次查詢到的内容是否執行替换
	 */
	private boolean isReplace(final Range range) {
		// 搜索位置與選中位置範圍一致
		if (range != null && range.iStart != -1) {
			// Replacement happens only when the match is exactly the current selection. The first
			// call on a fresh caret only selects the match and returns FOUND; the next call
			// replaces it.
			if (range.iStart == textEditor.getSelectionStart() && range.iEnd == textEditor.getSelectionEnd()) {
				return true;
			}
		}

		return false;
	}
}
