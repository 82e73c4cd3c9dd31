/*
 * Holds one view of type T: attachView stores it, detachView resets it to null, so code reading
 * view afterwards sees null.
 */
package cn.torsalio.kindergarten.base.mvp;

public abstract class BasePresenter<T> {
    public T view;

    public void attachView(T view) {
        this.view=view;
    }

    public void detachView() {
        this.view = null;
    }

    public void showError(String message) {

    }
}
