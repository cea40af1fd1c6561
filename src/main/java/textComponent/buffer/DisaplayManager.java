/*
 * Tracks which buffer lines are shown when folds are collapsed or expanded, and maps between
 * buffer lines and on-screen rows. The sorted array foldInfo splits the lines into alternating
 * runs, where an entry at an even index starts a visible run and one at an odd index starts a
 * hidden run. Collapse and expand calls first adjust the FirstLine and ScreenLines counters, while
 * foldInfo still shows the old visibility. They then rewrite foldInfo through hideFold or showFold
 * and foldPut. Finally they notify the editor and invalidate its cache. An inner listener shifts
 * the runs and counters when buffer lines are inserted or removed.
 */
package textComponent.buffer;

import textComponent.component.Editor;
import textComponent.event.BufferListener;
import textComponent.event.CharacterStyleListener;
import textComponent.event.FoldChangeEvent;
import textComponent.event.HighlightListener;
import textComponent.painter.CharacterStyle;

/**
 * 
 * 
组织数据结构foldInfo来控制行显示:

	foldInfo是一个记载行折叠信息的数组,数据分为三种类型:
		(1)单个的行号
		(2)成对的起始行和结束行
		且是递增的
		例:
		如果行1-2不可见,行3-6可见,则line1=2在数据中表现形式为line1<=2.
		line1<=2<line2
		如果行2可见,行1,3-6不可见,则line1=1,line2=2,line3=6 数组中表现形式为: 
		cur1+2*j=1 ,cur1+2*j+1=6
		or cur1+2*(j+1)=2,cur1+2*(j+1)+1=7
		
		连续的可显示行的个数为cur1或cur1+2*(j+1)-(cur1+2*j) 
		
		例:
		且如果line1只对应 一个值,那么看这个值是奇数还是偶数
		如果为偶数表示结束不可显示的行
		如果为奇数表示从初一始可显示的行
		例: 如果line1=2,line2=3,line2=6(左边为foldInfo的index) 
		则表示:2为不可显示(foldInfo=x,x为偶数),而3-5可显示,6不可显示(x为奇数)
		
		例:
		如果在初始0-cur2 为可显示的
	   foldInfo=0,2,3,6,8
	   
	   注意丄例的缺陷(foldInfo定义的缺陷)是line3不会被显示:
	   (这个定义中没有表现line3被显示,因为没有必要,因为有限的foldInfo
	    大小已经表现出所有它包括了的行的显示信息:ex,
	    如果item=x为奇数的话,line3为可显示行如果为偶数,为不可显示行
	    )
		**/

public   class DisaplayManager{
	/**
	 * Top line of the view: its buffer line and its index among visible lines.
	 */
	private  FirstLine firstLine; 
	private  ScreenLines screenLines;
	private  Buffer buffer;
	private  Editor editor;
	/**
	 * Run boundaries in ascending order. Only the first foldCount slots are meaningful, and the
	 * array can hold spare capacity beyond them.
	 */
	private   int[] foldInfo;  
	 
	/**
	 * Number of used entries in foldInfo. It starts at 2, for the single visible run {0,
	 * lineCount}.
	 */
	private   int foldCount;  

	/*structure above controls the line display*/ 
	
	 public DisaplayManager(Editor editor){
		
		 this.editor=editor;
		 this.buffer=editor.getBuffer();

		 initFoldInfo();

		 installListeners();
		 
	 }
	 public int getFirstVisibleLine(){
		return 0;
	 }

	 /**
	  * Returns the last entry minus one. With the initial {0, lineCount} this is the last buffer
	  * line.
	  */
	 public int getLastVisibleLine(){
		return foldInfo[foldCount-1]-1;
	 }


	public int getNextVisibleLine(int line){
		if(line<0||line>=buffer.getLineCount()){
			throw new IllegalArgumentException("line out of range "+line);
		}
		int index= foldGet(line);
		if(index %2==0){
			if(line!=foldInfo[index+1]-1){
				return line+1;
			}
			index+=2;
		}else{
			index+=1;
		}
		
		if(index<foldCount){
			return foldInfo[index];
		}
		return -1;
			
	}

 
	public int getPreviousVisibleLine(int line){
		if(line<0||line>=buffer.getLineCount()){
			throw new IllegalArgumentException("line out of range "+line);
		}
		int index= foldGet(line);
		if(index %2==0){
			if(foldInfo[index]!=line){
				return line-1;
			}
			index-=2;
		}else{
			index-=1;
		}
		
		if(index>=0){
			return foldInfo[index+1]-1;
		}
		return -1;
			
	}

	 /**
	  * Picks the range to hide. On a fold-start line, the range is the following lines until the
	  * fold level drops below that of line+1. Otherwise it is the run of lines around the given
	  * line whose level is at least its own, and nothing happens at or below the handler's minimum
	  * level.
	  */
	 public void collapseFold(int line){
		if (line<0||line>=buffer.getLineCount()){
			throw new IllegalArgumentException("line out of range "+line);		
		}

		  int stt;
		  int end;
		 /*fold top level*/
		if (buffer.isFoldStart(line)){
			stt=line+1;
			end=buffer.getLineCount()-1;
			 int level=buffer.getFoldLevel(stt);

			for( int i=stt+1;i<buffer.getLineCount();++i){
				int leveli=buffer.getFoldLevel(i);

				if (leveli<level) { 
					
					end=i-1;
					break;
					
				}  
			}  
		}else{
			
		 	int level=buffer.getFoldLevel(line);
			  
			  if(level<=buffer.getFoldHandler().getMinFoldLevel()){ 
					return;
			  }
			  /* find the start of fold*/
			  stt=1;
			  end=buffer.getLineCount()-1;
			  for( int i=line-1;i>=0;--i){
					int leveli=buffer.getFoldLevel(i);
					
					if (level>leveli){ 

						stt=i+1;
						break;
						 
					} 
			  }

			  for( int i=line+1;i<buffer.getLineCount();++i){
					int leveli=buffer.getFoldLevel(i);
					
					if (level>leveli){ 
						end=i-1;
						break;
					} 
            }
		}
		/*hide lines included in range (stt,end)*/
		firstLine.hideRange(stt,end);
		// Both counters are adjusted before hideFold because they count the range's currently
		// visible lines from foldInfo.
		screenLines.hideRange(stt, end);  
		hideFold(stt,end);
		int caretLine=buffer.getLineOfOffset(editor.getCaretPosition());
	
		if ((caretLine>=stt)&&(caretLine<=end)){
			// A caret inside the hidden range is moved to the last character of the nearest
			// visible line above the range.
			int c=buffer.getLineEndOffset(getPreviousVisibleLine(stt))-1;
			editor._moveCaretPosition(c,false);
		}
		editor.fireFoldChanged(new FoldChangeEvent(editor,FoldChangeEvent.COLLAPSE,stt,end));
		// Invalidates from the line above the fold so that the fold-start line is repainted too.
		editor.getCache().
			invalidFromPhyLine(stt-1);
		editor.invalidAll(); 
	 }
	 

	 public void collapseFolds(int level){
	 
		if(level<=buffer.getFoldHandler().getMinFoldLevel()){return;}
		int count=buffer.getLineCount();
		for(int i=1;i<count;i++){
			if(buffer.getFoldLevel(i)==level){
				/*find the start of fold*/
				 int stt=i;
				//default value
				 int end=count-1;
				 for(int j=stt+1;j<count;j++){
					int leveli=buffer.getFoldLevel(j);
					if (level>leveli){
						end=j-1;
						break;
					} 
				}
					/*hide lines included in range (stt,end)*/
				firstLine.hideRange(stt,end);
				screenLines.hideRange(stt, end);  
				hideFold(stt,end);
				int caretLine=buffer.getLineOfOffset(editor.getCaretPosition());
				if ((caretLine>=stt)&&(caretLine<=end)){
					int c=buffer.getLineEndOffset(getPreviousVisibleLine(stt))-1;
					editor._moveCaretPosition(c,false);
				}
				// Scanning resumes past the range just hidden, so lines inside it are not
				// processed again.
				i=end+1;
			}
		}
		editor.fireFoldStructureChanged();
		editor.getCache().invalidAll();
		editor.invalidAll(); 
	 }
	 	
	 /**
	  * On a fold start whose next line is hidden, expands the hidden run that holds line+1.
	  * Otherwise it expands the run that holds the line itself if that line is hidden. The whole
	  * hidden run is shown, which can include nested folds collapsed separately.
	  */
	 public void expandFold(int line){
		if(line<0||line>=buffer.getLineCount()){
			throw new IllegalArgumentException("line out of range "+line);
		}

		 int index=-1;
		 if (buffer.isFoldStart(line)&&!isVisibleLine(line+1)){
			 index=foldGet(line+1);
	
		 }else{
		 	if(!isVisibleLine(line)){
				index=foldGet(line);
		 
			}
		}
		 //index==-1 mean the required line is visible
		 if (index!=-1){
		 
			// A hidden run ends where the next entry begins, or at the last buffer line when it is
			// the final entry.
			int stt=foldInfo[index] ;
	
			int end=0; 
			if (index+1<foldCount){
				end=foldInfo[index+1]-1;
			}else{
				end=buffer.getLineCount()-1;
			}

			firstLine.showRange(stt,end);
			screenLines.showRange(stt, end); 
			showFold(stt,end);
			editor.fireFoldChanged(new FoldChangeEvent(editor,
				FoldChangeEvent.EXPAND,stt,end)); 
			editor.getCache().
				invalidFromPhyLine(stt-1);
			editor.invalidAll(); 
	

		}	
			
	 }
	 
	 /**
	  * Every line becomes visible, so screenLine equals phyLine and the row count equals the line
	  * count.
	  */
	 public void expandAllFolds(){
		  	
		  
		firstLine.screenLine=firstLine.phyLine;
		screenLines.screenLines=buffer.getLineCount();
		foldInfo=new int[]{0,buffer.getLineCount()};
		foldCount=2;

		  editor.fireFoldStructureChanged();
		  editor.getCache().invalidAll(); 
		  editor.invalidAll(); 
	}

	  /**
	   * Shows each hidden run that contains a line at this level, then continues scanning after
	   * that run.
	   */
	  public void expandFolds(int level){
		 
		if(level<=buffer.getFoldHandler().getMinFoldLevel()){return;}
		int count=buffer.getLineCount();
		int i=0;
		while(i<count){
			if(buffer.getFoldLevel(i)==level&&!isVisibleLine(i)){
				int v1=foldGet(i);
				int stt=foldInfo[v1];
				 
				int end;
				if(v1+1<foldCount)
					end=foldInfo[v1+1]-1;
				else
					end=count-1;
				firstLine.showRange(stt,end);
				screenLines.showRange(stt, end); 
				showFold(stt,end); 
				i=end ;
			}
			i++;
		}
		editor.fireFoldStructureChanged();	
		editor.getCache().invalidAll(); 
		editor.invalidAll(); 
	}
	
	
	/**
	 * Replaces entries [stt, end) with value and shifts the tail by sumVal, the net change in the
	 * entry count. For example, on {0,10} with count 2, foldPut(1,1,{3,6}) gives sumVal 2, grows
	 * the array to min(8,104)=8, moves 10 to slot 3 and yields {0,3,6,10}.
	 */
	private void foldPut(int stt,int end,int[] value){
		  if(stt>end){return;}
		int sumVal=0;
		 if  (value!=null){

		 	sumVal=value.length+stt-end;
		 }else{
		 	sumVal=stt-end; 
		 }
		if (foldCount+sumVal>foldInfo.length){
		   	// Capacity is doubled, capped at 100 spare slots.
		   	int newSize=Math.min(2*(foldCount+sumVal),foldCount+sumVal+100);
		   	int[] temp=new int[newSize]; 
			System.arraycopy(foldInfo,0,temp,0,foldCount);
			foldInfo=temp;
		  }
		  if (sumVal!=0){//a memorycopy		  
		  	// arraycopy handles the overlapping move in both directions, so the tail can be
		  	// shifted left or right in place.
		  	System.arraycopy(foldInfo,end,foldInfo,end+sumVal,foldCount-end);
		  } 
		 if (value!=null){ 
		 	System.arraycopy(value,0,foldInfo,stt,value.length );
		}
		foldCount+=sumVal;

	}

	 /**
	  * An even run index means the line lies in a visible run.
	  */
	 public boolean isVisibleLine(int line){
	    
		if(line < 0 || line >= buffer.getLineCount())
		{
			throw new IllegalArgumentException("line out of range " + line);
		}
		
		return foldGet(line)%2==0 ? true : false;
	 }

	
	private int foldGet(int line){
		int l1=0;
		int l2=foldCount-1;  
		for(;;){ 

			switch(l2-l1){
				case 0:{
					return l2;
				}
				case 1:{  
					return foldInfo[l2]>line?l1:l2;
				} 
				default:{
						// Addition binds tighter than >>>, so this is (l1+l2)>>>1.
						int mid=l1+l2>>>1;

						if (foldInfo[mid]==line){
							return   mid;
						} else if (foldInfo[mid]>=line){
							l2=mid-1;
						}else{
							 l1=mid;
						}					 
				}
			} 
		}
		 
	}


	 /**
	  * phyLine is the buffer line at the top of the view, and screenLine is its index among
	  * visible lines. These two stay in step as the view moves or folds change.
	  */
	 public class FirstLine{

		  
		public  int phyLine;
		public  int screenLine;
		public FirstLine(int line,int screen)
		{
			phyLine=line ;
			screenLine=screen;
		}
		
		/**
		 * Moves down by at least i buffer lines, one visible line at a time, adding one row per
		 * step. It stops at the last visible line.
		 */
		public  void phyDown(int i){
		 
			while (i>0){ 
				int next= getNextVisibleLine(phyLine);
				if(next==-1){
					 break;
				}
				i-=next-phyLine;
				screenLine+=1;
				phyLine=next;
			}
		}


		public   void phyUp(int i){
		 
			while (i>0){
			
				int pre=getPreviousVisibleLine(phyLine);
				if(pre==-1)
				{ 
					break;
				 
				}
				i-=(phyLine-pre);
				screenLine-=1;
				phyLine=pre;
			}   
		}

		 
		/**
		 * Unlike phyDown, i counts visible rows rather than buffer lines.
		 */
		public   void scrollDown(int i){
			while (i>0){			 
				int next= getNextVisibleLine(phyLine);
				if (next ==-1){
				
					 break;
				}
				i--;
				screenLine+=1;
				phyLine=next;
			}
		}
		

		 
		public   void scrollUp(int i){ 
			 while (i>0){
				int pre=getPreviousVisibleLine(phyLine);
				if(pre==-1){
					break;
				}
			  
				i--;
				screenLine-=1;
				phyLine=pre;
			}   
		}

		//first line:move down
		final   void showRange(int stt,int end){ 
			// Lines in [stt, end] above the top line become visible, so screenLine grows by the
			// number of them that were hidden. For example, stt=3, end=5 and phyLine=8 with none
			// visible add 3.
			if (phyLine>stt){
				int realEnd=Math.min(end,phyLine-1);
				screenLine+=realEnd-stt+1- 
					getVisibleLines(stt,realEnd);
				return;
			} 
		}

		/**
		 * A range wholly above the top line lowers screenLine by its visible lines. If the top
		 * line falls inside the range, it moves to the visible line before stt and screenLine
		 * drops by the visible lines from there to the old top line minus one.
		 */
		final void hideRange(int stt,int end){
			if(phyLine>end){
				
				screenLine-=getVisibleLines(stt,end);
				return;
			}
			if(phyLine>=stt){
				
				int temp=phyLine;
				phyLine=getPreviousVisibleLine(stt);
				screenLine-=getVisibleLines(phyLine ,temp-1);
				return;
			}
		}
			/**
			 * Inserted lines take on the visibility of firstLine, so screenLine shifts only when
			 * that line is visible.
			 */
			final void contentInserted(int firstLine,int numLines){
			if(phyLine>firstLine){
				phyLine+=numLines;
				if(isVisibleLine(firstLine)){
					screenLine+=numLines; 
				}
			}
		} 

		/**
		 * The removed lines are firstLine+1 to firstLine+numLines. A top line inside that span
		 * moves to the nearest visible line at or before firstLine.
		 */
		final void preContentRemoved(int firstLine,int numLines){ 
			if(numLines>0){
				int lastLine=firstLine+numLines; 
				if(phyLine>lastLine){
				 
					 phyLine-=numLines;
					 
					 screenLine-=getVisibleLines(firstLine+1,lastLine);
				}else if(phyLine>firstLine&&phyLine<=lastLine){
					
					int temp=phyLine;
					phyLine=getPreviousVisibleLine(firstLine+1);
					
					screenLine-=getVisibleLines(phyLine ,temp-1); 
				}
				
			} 
		}
		
	} 


	/*content from start which is visiable by line*/
	public   class  ScreenLines { 
 
		 /**
		  * Total number of visible lines, that is, the rows the view can scroll through.
		  */
		 private    int screenLines;
		   
		public ScreenLines(int lines){
		  
		 	this.screenLines =lines;
		 		 	
		 }

		//firstLine:move down

		final   void showRange(int stt,int end){ 

			// Adds only the lines in the range that were hidden before.
			screenLines +=end-stt+1- getVisibleLines(stt,end); 

		}

		final void hideRange(int stt,int end){
			screenLines -=getVisibleLines(stt,end); 
		
		}

			final void contentInserted(int firstLine,int numLines){
			
			if(numLines<=0){
				return ;
			}
			if(isVisibleLine(firstLine)){
				
				screenLines +=numLines; 
			}
			
		} 

		final void preContentRemoved(int firstLine,int numLines){ 
			if(numLines<=0){
				return ;
			}
			
			
			// The removed lines are firstLine+1 to firstLine+numLines, matching
			// FirstLine.preContentRemoved.
			screenLines -= getVisibleLines(firstLine+1,firstLine+numLines);  
				
		}
		
		
	}
	/*visible line count in interval [start,end]*/
	private  int getVisibleLines(int start,int end){
		int visibleCount=0;
		int temp=0;
		if(start==0){
			visibleCount+=1;
			temp=start;
		}else{
			temp=start-1;
		}
		for(;;){ 
			 temp= getNextVisibleLine(temp); 
			if(temp==-1||temp>end){
				
				break;
			}
			visibleCount+=1;  

		}  
		return visibleCount;
	
		
	
	}
	/*hide lines included in range (start,end)*/
	private  void  hideFold(int start,int end){
		// Computes stt, the first entry to remove, and endEx, one past the last. A run that ends
		// exactly at end is swallowed as well.
		if(start<=0){
			throw new IllegalArgumentException("start must larger than zero");
		}
		int v1=foldGet(start);
		int v2=foldGet(end);
		
		//search for deleting range
		
		//includ start
		int stt=start==foldInfo[v1]?v1:v1+1; 
		//excluding end
		int endEx=-1;
		if(v2+1<foldCount&&(foldInfo[v2+1]-1==end)){
			endEx=v2+2;
		}else{
			endEx=v2+1;
		}
	
		int [] addArray =null; 
		// The inserted entries keep the parity of the entry before stt and of those from endEx on.
		// For example, hideFold(3,5) on {0,10} gives stt=1, endEx=1 and inserts {3,6}, which
		// yields {0,3,6,10}.
		if(endEx<foldCount){
			/*****Construct an object for value by the rule below****/
			if((endEx-stt)%2==1){
				if((stt-1)%2==1){  
					addArray =new   int[]{end+1};
				}else{
					addArray =new   int[]{start};
				}
			}else{ 
				if((stt-1)%2==0){			
					addArray =new   int[]{start,end+1};
					 
				} 
			} 
		}else{/*all lines after [start,end] is not part of deleting range 
				 *(because endEx>=foldCount),so it can be determined by only
				 the first value within *deleting range*/
				if((stt-1)%2==0){			
					addArray =new   int[]{start};
				} 
		} 
		 foldPut(stt,endEx,addArray) ; 
		
	}
	/*show lines included in range(start,end)*/
	private void showFold(int start,int end){/*key data structure*/
		// Same bounds search as hideFold with the parities swapped. For example, showFold(3,5) on
		// {0,3,6,10} gives stt=1, endEx=3 and removes both entries with nothing inserted, which
		// restores {0,10}.
		if(start<=0){
			throw new IllegalArgumentException("start must larger than zero");
		}
	
		int v1=foldGet(start);
	
		int v2=foldGet(end);
		
		//search for deleting range
		
		//includ start
		int stt=start==foldInfo[v1]? v1:v1+1; 
		//excluding end
		int endEx=-1;
		if(v2+1<foldCount&&(foldInfo[v2+1]-1==end)){
			endEx=v2+2;
		}else{
			endEx=v2+1;
		}
		/*****Construct an object for value by the rule below****/
		int [] addArray =null; 
		if(endEx<foldCount){
			
			if((endEx-stt)%2==1){
				if((stt-1)%2==0){  
					addArray =new   int[]{end+1};
				}else{
					addArray =new   int[]{start};
				}
				
			}else{
				if((stt-1)%2==1){  
					addArray =new   int[]{start,end+1};
				} 
			}
		}else{/*all lines after [start,end] is not part of deleting range 
				 *(because endEx>=foldCount),so it can be determined by only
				 the first value within *deleting range*/
				if((stt-1)%2==0){  
					addArray =new   int[]{ end+1};
				}else{
					addArray =new   int[]{start,end+1};
				}
		} 
		
		 foldPut(stt,endEx,addArray) ; 
	}
	
	/* ensure a valid phy line(invisible) will be drawed*/
	 private  void expand(int line){
		// If the line ends a visible run, is not a fold start, and a later line exists, expands
		// the hidden run that follows it.
		int v1=foldGet(line);
		if((v1%2==0) &&(line==foldInfo[v1+1]-1)  
					 && !  buffer.isFoldStart(line)&&line+1<buffer.getLineCount()){
			
			expandFold(line+1);
		}
	}

	/**
	 * Returns the first and last line of the visible or hidden run containing the line.
	 */
	public int[] getFoldRange(int line)
	{
		if(line<0||line>=buffer.getLineCount()){
			throw new IllegalArgumentException("line out of range "+line);
		}
		int result[] = new int[2];
		int index = foldGet(line);
		result[0] = foldInfo[index];
		if (index >= foldCount - 1)
		{
			result[1] = buffer.getLineCount() - 1;
		}
		else
		{
			result[1] = foldInfo[index + 1] - 1;
		}
		return result;
	}

	/**
	 * One visible run covering all lines, with fresh FirstLine and ScreenLines objects.
	 */
	private void initFoldInfo()
	{
		foldInfo = new int[2];
		foldCount = 2;
		foldInfo[1] = buffer.getLineCount();
		firstLine = new FirstLine(0, 0);
		screenLines = new ScreenLines(buffer.getLineCount());
	}
	
   public void setFoldInfoToInitStatus(){
		initFoldInfo() ;
		
	}
  
	/**
	 * A single listener handles buffer edits, style changes on an ExtBuffer, and highlight
	 * changes.
	 */
	private   void installListeners(){
		DisaplayListener disListener=new DisaplayListener();	
		buffer.addBufferListener(disListener);
		if(buffer instanceof ExtBuffer){
			((ExtBuffer)buffer).addCharacterStyleListener(disListener);
		}
		editor.getHighlightManager().addHighlightListener(disListener);
 
	}
	 
	private class DisaplayListener implements BufferListener,
											CharacterStyleListener,
											HighlightListener
   {    
		 //for   computing real begin and end in firstLine and scrooLineCount
		 public void contentInserted(int firstLine,int offset,int numLines,int  length){

		 		// The counters are updated before foldInfo, because they test the visibility of
		 		// firstLine under the old entries.
		 		int v1=foldGet(firstLine);
					/*change firstLine and scrollLine*/
					 
				if (numLines>0){		
					DisaplayManager.this.firstLine.contentInserted(firstLine,numLines);
					screenLines.contentInserted(firstLine,numLines);
					/*change foldInfo*/
					for (int i=v1+1;i<foldCount;i++) 
					{
						foldInfo[i]+=numLines;
					} 
				}
				// Reveals any hidden run that directly follows the inserted lines.
				expand(firstLine+numLines);
				editor.getCache().invalidFromPhyLine(firstLine);
				/*behavier of default caret*/
				editor._moveCaretPosition(offset+length,false);
			 	editor.invalidAll();
			
			 
			  
		 }

		 
		//for   computing real begin and end in firstLine and scrooLineCount

		 public void  contentRemoved(int firstLine,int offset,int numLines,int  length){
			// Reveals any hidden run that directly follows firstLine after removal.
			expand(firstLine); 
			/*update cache*/
			editor.getCache().invalidFromPhyLine(firstLine);
			editor._moveCaretPosition(offset,false);

		   	editor.invalidAll();
		}
	 

		 /**
		  * Runs before the lines are removed, so the counters and foldInfo are still read with the
		  * old line numbers.
		  */
		 public void   preContentRemoved(int firstLine,int offset,int numLines,int  length){
			if(numLines>0)
			{
				 /*change firstLine and screenLineCount*/
				DisaplayManager.this.firstLine.preContentRemoved(firstLine,numLines);
				screenLines.preContentRemoved(firstLine, numLines);
			   
				//change foldInfo
				
				int lastLine=firstLine+numLines;
				int v1=foldGet(firstLine);
				int v2=foldGet(lastLine); 
				//search for deleting range
				int stt=v1+1;//includ first line
				int revStt=v1+1;
				int endEx=v2+1;//excluding last line
				if(v2+1<foldCount&&(foldInfo[v2+1]-1==lastLine)){
					endEx=v2+2;
				}
				int [] addArray =null;  
				/*****Construct an object for value by the rule below****/
				if((endEx-stt)%2==1){
					// An odd number of removed entries would flip the parity of later runs, so
					// firstLine+1 is inserted to restore it.
					addArray =new   int[]{firstLine+1};
					// The inserted boundary is already in the new numbering, so the downward shift
					// skips it.
					revStt+=1;//the inserted value is not shifted
				} 
				 foldPut(stt,endEx,addArray) ;
				//back part mentioned above; 
				for (int i=revStt;i<foldCount;i++) {
					foldInfo[i]-=numLines;
				}
				
			   
			
			}
		}
  
		 /**
		  * Only lines from the changed offset onward need their cached layout rebuilt.
		  */
		 public void  CharacterStyleChanged(int   offset, int   len,   CharacterStyle newStyle){
			editor.getCache().invalidFromPhyLine(buffer.getLineOfOffset(offset));
			editor.invalidAll();
		} 
		/*highlightChanged event*/
		 public void highlightChanged(){
		 	editor.getCache().invalidAll();   
			editor.invalidAll();
		}  
	}
	 
	 /**
	  * The object is replaced by setFoldInfoToInitStatus, so it should be fetched again after that
	  * call.
	  */
	 public FirstLine getFirstLine(){
	 
		return firstLine;
	}

	 public int  getScreenLineCount(){
	
		return screenLines.screenLines;
	} 
 
}
