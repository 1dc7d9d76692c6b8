/*
 * Contract for a password input widget: choose its PasswordType, show or hide the text, read, set
 * or clear the password, and register a change listener.
 */
package com.torbero.pwd;

interface PasswordView{
	public abstract void setPasswordType(PasswordType passwordType);

	public abstract void setPasswordVisibility(boolean visible);

	public abstract void togglePasswordVisibility();

	public abstract void clearPassword();

	public abstract String getPassWord();

	public abstract void setPassword(String password);

	public abstract void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);

}
