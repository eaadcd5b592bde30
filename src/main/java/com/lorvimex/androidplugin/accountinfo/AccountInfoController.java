/*
 * A headless fragment that reads the device's account names and sorts them into email and phone
 * lists. It then finds the contact whose email matches one of those names and reports the result
 * to an IAccountCallback. getEmail runs the permission check first and proceeds only when it
 * passes, so a call that raises a permission prompt yields no callback. Both lookup methods call
 * getActivity(), so the fragment must be attached to an activity.
 */
package com.lorvimex.androidplugin.accountinfo;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Patterns;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class AccountInfoController extends Fragment{
	public static final String TAG = "AccountInfoController";
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int REQUEST_ACCOUNT_INFO = 0x303;
	/**
	 * Receives getEmail's outcome; while null, getEmail still queries contacts but reports
	 * nothing.
	 */
	private IAccountCallback iAccountCallback;

	/**
	 * Asked for together: a missing GET_ACCOUNTS, or another of them missing with a rationale due,
	 * triggers a request for all three.
	 */
	private static String[] PERMISSIONS_ACCOUNT_INFO = {
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.ACCOUNT_MANAGER,
			Manifest.permission.GET_ACCOUNTS_PRIVILEGED};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs once the activity exists, because checkPermission() calls getActivity().
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	public void init(){
		if(checkPermission()){

		}
	}

	public void setEmailAccountCallbackListener(IAccountCallback iAccountCallback){
		this.iAccountCallback = iAccountCallback;
	}
	
	public String getEmailAccount() {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(getActivity().getBaseContext()).getAccounts();
		String emailList = "";
		for (Account account : accounts) {
			if(emailPattern.matcher(account.name).matches()){
				emailList+= account.name+"_";
			}
		}
		showToastMessage("[DeviceInfoController] getEmailAccount "+emailList);
		return emailList;
	}

	/**
	 * Does nothing when checkPermission() returns false, and then no callback fires.
	 */
	public void getEmail(){
		if(checkPermission()){
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Pattern phonePattern = Patterns.PHONE;
			Account[] accounts = AccountManager.get(getActivity().getBaseContext()).getAccounts();
			String emailList = null;
			String phoneNumberList = null;

			String id = null;
			String name = null;

			// With no accounts or a null first name, both lists and name stay null, so the
			// callback gets GetAccountFail.
			if(accounts.length > 0 && accounts[0].name != null){
				String lookup =accounts[0].name;

				// The first account fills this placeholder, so the loop adds a clause only for i >
				// 0; three accounts give three "= ?" clauses joined by "or", with arguments in
				// account order.
				String select = ContactsContract.CommonDataKinds.Email.DATA+" = ?";
				ArrayList<String> selectionArgList = new ArrayList<String>();
				selectionArgList.add(lookup);

				for(int i =0;i<accounts.length;i++){
					if(i > 0){
						select +=" or "+ContactsContract.CommonDataKinds.Email.DATA+" = ?";
						selectionArgList.add(accounts[i].name);
					}
					// Email is tried before phone; a name matching neither stays in the query
					// arguments but in no list.
					if(emailPattern.matcher(accounts[i].name).matches()){
						if(emailList ==null){
							emailList =accounts[i].name;
						}else{
							emailList +=","+accounts[i].name;
						}

					}else if(phonePattern.matcher(accounts[i].name).matches()){
						if(phoneNumberList == null){
							phoneNumberList = accounts[i].name;
						}else{
							phoneNumberList += ","+accounts[i].name;
						}

					}

				}

				String[] selectionArgs = selectionArgList.toArray(new String[selectionArgList.size()]);

				ContentResolver cr = getActivity().getContentResolver();
				Cursor emailCur = cr.query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null,
						select,
						selectionArgs, null);
				// id ends as the contact of the last matching row, while name keeps the longest
				// display name, so rows "Ann" then "Ann Lee" leave "Ann Lee".
				while (emailCur.moveToNext()) {
					id = emailCur.getString(
							emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
					emailCur.getString(
							emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					String newName = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
					if(name == null || newName.length() > name.length()){
						name = newName; 
					}

				}
				emailCur.close();
				// get phone number
				if(id!= null){
					Cursor pCur = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
							new String[]{id}, null);
					while (pCur.moveToNext()) {
						pCur.getString(pCur.getColumnIndex(
								ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					pCur.close();
				}
			}


			// With all three set, the second argument is name and phones joined by a comma, e.g.
			// "Ann Lee,5551234"; with email and name it is the name; with email only it is empty.
			if(iAccountCallback !=null){
				if(emailList == null || name == null || phoneNumberList==null){
					if(emailList !=null && name != null){
						iAccountCallback.GetAccountComplete(emailList,name);
					}else if(emailList != null){
						iAccountCallback.GetAccountComplete(emailList,"");
					}else{
						iAccountCallback.GetAccountFail();
					}
				}else{
					iAccountCallback.GetAccountComplete(emailList,name+","+phoneNumberList);
				}
			}
		}
	}

	void showToastMessage(String message){
	}
	
	/**
	 * Returns true unchecked when PermissionController.isMNC() is false. Otherwise a missing
	 * GET_ACCOUNTS always requests all three and returns false, while the other two trigger a
	 * request only when a rationale is due.
	 */
	private boolean checkPermission(){
		boolean isAllowPermission = false;
		if(PermissionController.isMNC()){
			if(getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS)!=PackageManager.PERMISSION_GRANTED){
				getActivity().requestPermissions(PERMISSIONS_ACCOUNT_INFO,REQUEST_ACCOUNT_INFO);
			}else if(getActivity().checkSelfPermission(Manifest.permission.ACCOUNT_MANAGER)!=PackageManager.PERMISSION_GRANTED
					&&getActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCOUNT_MANAGER)){
				getActivity().requestPermissions(PERMISSIONS_ACCOUNT_INFO,REQUEST_ACCOUNT_INFO);
			}else if(getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS_PRIVILEGED)!=PackageManager.PERMISSION_GRANTED
					&&getActivity().shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS_PRIVILEGED)){
				getActivity().requestPermissions(PERMISSIONS_ACCOUNT_INFO,REQUEST_ACCOUNT_INFO);
			}else{
				isAllowPermission = true;
			}
		}else{
			isAllowPermission = true;
		}
		return isAllowPermission;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only this fragment's request code is handled; other codes go to the superclass.
		switch (requestCode){
			case REQUEST_ACCOUNT_INFO:{
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				}
				break;
			}
			default:{
				super.onRequestPermissionsResult(requestCode,permissions,grantResults);
			}
		}
	}
}
