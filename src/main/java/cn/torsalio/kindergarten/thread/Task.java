/*
 * A Runnable base class whose run simply hands the stored parameter to doTask. setParameter must
 * therefore be called before the task is executed, or doTask receives null. The name is used only
 * by getName and toString.
 */
package cn.torsalio.kindergarten.thread;

/**
 * 任务抽象，通过继承执行所需操作，通过ThreadPoolExecutor类执行。
 *
 * @param <T> 需要的参数类型
 */
public abstract class Task<T> implements Runnable {

    /**
     * 任务名，方便调试用
     */
    protected String mName;

    /**
     * 任务需要的参数
     */
    protected T mParameter;

    public Task(String name) {
        mName = name;
    }

    public String getName() {
        return mName == null ? "" : mName;
    }

    public void setParameter(T parameter) {
        mParameter = parameter;
    }

    /**
     * 执行相关操作的函数，指子类需要重写完成功能的函数
     */
    public abstract void doTask(T param);

    @Override
    public void run() {
        doTask(mParameter);
    }

    @Override
    public String toString() {
        return getName();
    }
}
