/*
 * Keeps a character style for every position alongside the base text buffer. Each insert, remove
 * and load runs under the write lock and updates the StyleManager before the base Buffer, so the
 * styles stay aligned with the text. Changing styles checks the range and then notifies the
 * registered CharacterStyleListeners, for example the display manager's listener.
 */
package textComponent.buffer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Segment;

import textComponent.event.CharacterStyleListener;
import textComponent.log.DebugTracer;
import textComponent.painter.CharacterStyle;
import textComponent.util.IntegerArray;

/**
 * 可扩展的字符串缓冲区
 */
public class ExtBuffer extends
		Buffer {
    //CharacterStyle manager
	private StyleManager styleMgr =null;
	//Listen for characterStyle change notify
	private List ListenerList=new ArrayList(2);
	/*
	可扩展的字符串缓冲区的构造函数
	*/
	public ExtBuffer(){
		super();
		styleMgr = new StyleManager(this);
	}
	/**
	 * 在指定的位置插入一个片断
	 * @param offSet 插入位置
	 * @param seg 插入片断
	 * @param style 片断风格
	 */
	public void insert(int offSet, Segment seg, CharacterStyle style)
	{
		// The style manager is updated first, so it already holds the new range when the base
		// insert runs.
		try {
			writeLock();
			styleMgr.insert(offSet, seg.count, style);
			super.insert(offSet,seg, style);
		}finally{
			writeUnlock();
		}
	}

	/**
	 * 在指定的位置插入一个片断
	 * @param offSet 插入位置
	 * @param str 插入片断
	 * @param style 片断风格
	 */
	public void insert(int offSet, String str, CharacterStyle style)
	{
		try {
			writeLock();
			styleMgr.insert(offSet, str.length(), style);
			super.insert(offSet, str, style);
		}finally{
			writeUnlock();
		}
	}
    /**
     * 把指定的范围的风格设置为指定风格
     * @param offset 如果为负数或超出内容末尾则抛出RuntimeException
     * @param len 如果为负数或为0或超出内容末尾则抛出RuntimeException
     * @param style 风格
     */
    public void setStyle(int offset, int len, CharacterStyle style)
    {
        try {
            writeLock();
            // The range must lie within the current text and be non-empty.
            if(offset < 0 || len <= 0 || offset + len > getLength())
            {
                RuntimeException e = new IllegalArgumentException("offset or len is invalid");
                DebugTracer.trace(e);
                throw e;
            }
            // Listeners are notified while the write lock is still held.
            styleMgr.setStyle(offset, len, style);
			//通知风格改变
			fireCharacterStyleChanged(offset, len,style);
        }finally{
            writeUnlock();
        }
    }

    /**
     * 从startOffset开始的endOffset个字符删除
     * @param startOffset 删除位置,从0开始,必须大于等于0
     * @param endOffset 删除字符数
     */
    public void remove(int startOffset, int endOffset)
    {
    	try {
			writeLock();
			// Styles for the same span are dropped before the text itself is removed.
			styleMgr.remove(startOffset, endOffset);
			super.remove(startOffset, endOffset);
		}finally{
			writeUnlock();
		}
    }

	public void loadText(Segment ts, IntegerArray Newlines,
						  CharacterStyle style) {
		try {
			writeLock();
			int count=0;
			if(ts != null && ts.count > 0)
			{
				count = 1;
			}
			// Loaded text gets one style run ending at the last character. The run count is 0 for
			// empty text.
			styleMgr.setContents(new int[]{ts.count-1}, new CharacterStyle[]{style},count);
			super.loadText(ts,Newlines, style);
		}finally{
			writeUnlock();
		}

	}
	/**
	 * @param line 行号
	 * @param styleBuffer 存放样式信息的列表
	 */
    public void getLineStyle(int line, List styleBuffer)
    {
        styleMgr.getLineStyleInfo(line, styleBuffer);
    }

	/**
	 * 
	 * 参见
	 * @see StyleManager#getStyleInfo(int,int,List)
	 */
	public void getStyle(int stt,int len, List styleBuffer)
	{
		styleMgr.getStyleInfo( stt, len,styleBuffer);
	}

    /**
     * Add CharacterStyleListener to listen for character style changed
     */
    public void  addCharacterStyleListener( CharacterStyleListener l){

		// Null and duplicate listeners are ignored, so each listener is registered at most once.
		if( l==null ||ListenerList.contains(l)){
			return;
		}
		ListenerList.add(l);
		
	}
	/**
     *  Remove CharacterStyleListener
     */
	public void  removeCharacterStyleListener(CharacterStyleListener l){
		if(ListenerList.contains(l)){ 
			ListenerList.remove(l);
		}	
		
	}

    /**
     * Calls the listeners in order of registration.
     */
    public void fireCharacterStyleChanged(int offset, int len, CharacterStyle newStyle){
		if(ListenerList!=null){
			int size=ListenerList.size();
			for(int i=0;i<size;i++){
				CharacterStyleListener l=(CharacterStyleListener)ListenerList.get(i);
				l.CharacterStyleChanged(offset, len, newStyle);		
			}
			
		}
   
	}
	
}
