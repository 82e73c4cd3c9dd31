/*
 * Declares an empty class with no fields or methods.
 */
package cn.torsalio.kindergarten.ui.usercenter.modifypwd;

public class ModifyPwdState {
}
