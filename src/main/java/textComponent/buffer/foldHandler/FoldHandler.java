/*
 * Contract for computing each line's fold level and the lowest level allowed.
 */
package textComponent.buffer.foldHandler;

/**
 * <p>展开层次的计算接口。每个文本行的展开层次由前一行的展开层次及其文本推算得出,
 * 具体如何识别相互关联的代码由各文件格式的实现决定。
 * <p>例如对于Java语言,每一个{}就对应一个展开层次
 */
public interface FoldHandler
{
    int getFoldLevel(int line);
    int getMinFoldLevel();
}
