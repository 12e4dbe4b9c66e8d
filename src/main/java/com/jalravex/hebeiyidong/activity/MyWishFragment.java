/*
 * Shows a page of six balloon images; a tap on the background or on four of the balloons flies all
 * six away with the "balloon_fly" animator and opens AllWishActivity once the last one finishes.
 * Each balloon's position is saved just before it flies and put back when the page becomes visible
 * again, which also refills the list of balloons that may fly. Visibility comes from
 * setUserVisibleHint, and a hint that arrives before the view exists is acted on in onCreateView.
 * While balloons fly, the tap targets are made unclickable until an animation ends.
 */
package com.jalravex.hebeiyidong.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalravex.hebeiyidong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyWishFragment extends Fragment implements View.OnClickListener{
	
	private FragmentActivity mContext;
	private ImageView ivBalloon01;
	private ImageView ivBalloon02;
	private ImageView ivBalloon03;
	private ImageView ivBalloon04;
	private ImageView ivBalloon05;
	private ImageView ivBalloon06;
	private ImageView img_wish_bg;
	private RelativeLayout rl_bg;
	/**
	 * Saved view coordinates of a balloon, kept in ballposition under the view id.
	 */
	class Point{
		float X;
		float Y;
		public Point(){}
		public Point(float x,float y){
			X=x; Y=y;
		}
	}
	private Map<Integer,Point> ballposition= new HashMap<>();
	
	/**
	 * Balloons that fly on the next tap; after a flight the list is empty, so a tap opens
	 * AllWishActivity directly until initValue refills it.
	 */
	private List<View> noFlyBalloon = new ArrayList<>();
	
	/**
	 * Views whose clickability is switched off during a flight and back on when an animation ends.
	 */
	private List<View> clickControls = new ArrayList<>();
	
	private boolean TAG_VISIBLE = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_mywish, container, false);
		mContext = getActivity();
		initView(v);
		// A visible hint that came before the view (a pager's first page) sets the balloons now.
		if (TAG_VISIBLE) {
			initValue();
		}
		
		return v;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			TAG_VISIBLE = true;
			// ivBalloon01 is null before onCreateView, so a hint that early only sets the flag.
			if (ivBalloon01 != null) {
				initValue();
			}
		} else {
			// Only a page that was visible is reset when it is hidden.
			if (TAG_VISIBLE) {
				TAG_VISIBLE = false;
				destroyValue();
			}
			
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void initView(View v){
		
		ivBalloon01 = (ImageView) v.findViewById(R.id.iv_balloon01);
		ivBalloon02 = (ImageView) v.findViewById(R.id.iv_balloon02);
		ivBalloon03 = (ImageView) v.findViewById(R.id.iv_balloon03);
		ivBalloon04 = (ImageView) v.findViewById(R.id.iv_balloon04);
		ivBalloon05 = (ImageView) v.findViewById(R.id.iv_balloon05);
		ivBalloon06 = (ImageView) v.findViewById(R.id.iv_balloon06);
		rl_bg = (RelativeLayout)v.findViewById(R.id.anim_layout);
		
		ivBalloon01.setOnClickListener(this);
		ivBalloon04.setOnClickListener(this);
		ivBalloon05.setOnClickListener(this);
		ivBalloon06.setOnClickListener(this);
		rl_bg.setOnClickListener(this);
		initFlyBalloon();
		initClickView();
	}
	
	private void setOtherNoClick(View clickview){
		for(View view:clickControls) {
			if (view.getId() != clickview.getId())
			view.setClickable(false);
		}
	}
	
	private void restoreAllClick(){
		for(View view:clickControls) {
			view.setClickable(true);
		}
	}
	
	private void initClickView(){
		clickControls.add(rl_bg);
		clickControls.add(ivBalloon01);

		clickControls.add(ivBalloon04);
		clickControls.add(ivBalloon05);
		clickControls.add(ivBalloon06);

	}
	
	private void initFlyBalloon(){
		Log.i("devlog", "initFlyBalloon");
		noFlyBalloon.clear();
		noFlyBalloon.add(ivBalloon01);
		noFlyBalloon.add(ivBalloon04);
		noFlyBalloon.add(ivBalloon05);
		noFlyBalloon.add(ivBalloon06);
	}
	
	/**
	 * Refills the flying list and moves each balloon back to its saved spot; a balloon that has
	 * never flown has no entry and keeps its layout position.
	 */
	private void initValue() {
		try {
			
			initFlyBalloon();
			
			restorePostion(ivBalloon01);
			restorePostion(ivBalloon02);
			restorePostion(ivBalloon03);
			restorePostion(ivBalloon04);
			restorePostion(ivBalloon05);
			restorePostion(ivBalloon06);
			
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		
	}
	
	private void restorePostion(ImageView ivballoon){
		if(ballposition.containsKey(ivballoon.getId()))
		{
			ivballoon.setX(ballposition.get(ivballoon.getId()).X);
			ivballoon.setY(ballposition.get(ivballoon.getId()).Y);
		}
	}
	
	private void destroyValue() {

		noFlyBalloon.clear();
	
	}
	
	private void runAllAnim(){
		if(noFlyBalloon.size() ==0){
			Intent	intent = new Intent(mContext, AllWishActivity.class);
			startActivity(intent);
		}else{
			// Balloons 02 and 03 join only here, so they fly with the others but cannot start a
			// flight themselves.
			noFlyBalloon.add(ivBalloon02);
			noFlyBalloon.add(ivBalloon03);
			Iterator<View>	iterator= noFlyBalloon.iterator();
			int size = noFlyBalloon.size();
			int	i=1;
			while(iterator.hasNext()) {
				// Only the last balloon in the list is flown with startWish (with four plus two
				// balloons, the sixth), so AllWishActivity opens once.
				if (i == size) {
					runOneAnim(iterator.next(), true,false);
				} else {
					runOneAnim(iterator.next(), false,false);
				}
				i++;
			}
			noFlyBalloon.clear();
		}
	}
	
	private void runOneAnim(View view, final boolean startWish,boolean removeView){
		Log.i("devlog", "view x="+view.getX()+" y="+ view.getY());
		// The position is saved before the animator moves the view, so restorePostion can put it
		// back later.
		ballposition.put(view.getId(), new Point(view.getX(),view.getY()));
		
		AnimatorSet set = (AnimatorSet)AnimatorInflater.loadAnimator(mContext, R.animator.balloon_fly);
		set.setTarget(view);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {}
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Each end re-enables every control, so taps work again as soon as the first
				// balloon finishes.
				restoreAllClick();
				// A balloon that lands after its page has left opens nothing.
				if(startWish && isAdded()) {
					Intent intent = new Intent(mContext, AllWishActivity.class);
					startActivity(intent);
				}
			}
			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
		set.start();
		if(removeView){
			noFlyBalloon.remove(view);
		}
		// Disables every control except one with this view's id; balloons 02 and 03 are not
		// controls, so flying either of them disables all.
		setOtherNoClick(view);
	}
	
	private void destroyView(View v) {
		if (v != null) {
			try {
				Drawable d = v.getBackground(); 
				if (d != null) {
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.anim_layout:
		case R.id.iv_balloon06:
		case R.id.iv_balloon01:
		case R.id.iv_balloon04:
		case R.id.iv_balloon05:
			runAllAnim();
			break;
		}
	}
	
	private void randomFly(){
		
		int ballnumber = noFlyBalloon.size();
		if(ballnumber ==0){
			Intent	intent = new Intent(mContext, AllWishActivity.class);
			startActivity(intent);
		}else{
			Random random = new Random();
			// Picks one remaining balloon at random, flies it with startWish and drops it from the
			// list, so each call flies a different one until the list is empty.
			int index = random.nextInt(ballnumber);
			runOneAnim(noFlyBalloon.get(index), true,true);
		}
	}
	
}
