package com.zenrirex.android.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenrirex.bedtimeshema.MainActivity;
import com.zenrirex.bedtimeshema.R;

/**
 * Base for screens hosted in MainActivity's mainContainer; back navigation is carried in the
 * arguments as a class name under "backFragment" plus a Bundle under "backArgs".
 */
public abstract class AbstractFragment extends Fragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setRetainInstance(false);
		
		// The cast assumes every host activity is MainActivity; any other host throws
		// ClassCastException here.
		mActivity = (MainActivity) getActivity();
		mView = getView();

		// Hide the soft keyboard
		InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getView() must be non-null here, so subclasses need to return a view from onCreateView.
		inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		
		// Set our back fragment (if one is provided)
		if (getArguments() != null) {
			// Without arguments mBackFragment stays null, which makes goBack() a no-op and
			// backPressed() return false.
			mBackFragment = getArguments().getString("backFragment");
		}
		
		setHasOptionsMenu(true);
	}
	protected MainActivity mActivity;
	protected View mView;
	protected String mBackFragment;
	protected Bundle overrideBackArgsBundle;
	
	/**
	 * Performs the reverse (aka back) transition. Use this (rather than extending backPressed() or redefining the back button) so it
	 * will work with the Android back button or activity back button.
	 */
	protected void goBack() {
		if (mBackFragment == null) {
			return;
		}

		// getArguments() is non-null whenever mBackFragment is set, since that value is only read
		// from the arguments.
		performTransition(mBackFragment, getArguments().getBundle("backArgs"), false);
	}
	
	/**
	 * Goes back using the provided arguments.
	 * Note: does nothing if mBackFragment is null.
	 * 
	 * @param args Arguments to use in the previous fragment
	 */
	public void goBack(Bundle args) {
		if (mBackFragment == null) {
			return;
		}

		performTransition(mBackFragment, args, false);
	}
	
	/**
	 * Goes to the provided fragment. The current fragment will be used as the "back" fragment.
	 * 
	 * @param nextFragment Next fragment to load
	 * @param args The arguments the next fragment should use
	 */
	protected void goToFragment(String nextFragment, Bundle args) {
		goToFragment(nextFragment, args, getClass().getName());
	}
	
	/**
	 * Goes to the provided fragment, using the specified backFragment as the "back" fragment.
	 * 
	 * @param nextFragment
	 * @param args
	 * @param backFragment
	 */
	protected void goToFragment(String nextFragment, Bundle args, String backFragment) {
		if (args == null) {
			args = new Bundle();
		}
		// This writes into the caller's Bundle when one is passed, so the caller sees the added
		// keys.
		args.putString("backFragment", backFragment);
		
		// A non-null overrideBackArgsBundle replaces the current arguments as what the previous
		// screen receives on return.
		if (overrideBackArgsBundle == null) {
			args.putBundle("backArgs", getArguments());
		}
		else {
			args.putBundle("backArgs", overrideBackArgsBundle);
		}
		
		performTransition(nextFragment, args, true);
	}
	
	private void performTransition(String fragment, Bundle args, boolean forwardTransition) {
		Fragment newFrag = null;
		
		try {
			// The name must be a Fragment class with a public no-argument constructor; otherwise
			// newFrag stays null after the stack trace is printed.
			newFrag = (Fragment) Class.forName(fragment).newInstance();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (args != null) {
			newFrag.setArguments(args);
		}
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		if (forwardTransition) {
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		else {
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		}
		ft.replace(R.id.mainContainer, newFrag);
		// Allowing state loss lets navigation run after onSaveInstanceState, at the cost that this
		// transaction may be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Calls goBack() and returns true if handled
	 * 
	 * @return True if the back was handled, false otherwise
	 */
	public boolean backPressed() {
		if (mBackFragment != null) {
			goBack();	// Goes back to the previous fragment
			// Returning true tells the caller the back press was consumed here.
			return true;	// Only set to true if mBackFragment isn't null!
		}
		
		return false;
	}
}
