/*
 * Shows the result page after an account binding. When isComplete is "N", it asks the user to
 * check their email and shows the resend and relogin hints; when it is "Y", it shows the success
 * text and hides them. The base class calls onBindView first, which creates the page and bar view
 * models and sets this fragment as click presenter. onActivityCreated then reads the arguments and
 * applies the state, so the bindings exist before init uses them. Clicks are routed by view id to
 * close, resend or relogin.
 */
package com.galmebex.tools.snslogin.view;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.databinding.FragmentMemberBindedBinding;
import com.galmebex.tools.snslogin.utils.LogHelper;
import com.galmebex.tools.snslogin.utils.ScreenHelper;
import com.galmebex.tools.snslogin.viewmodel.ClickPresenter;
import com.galmebex.tools.snslogin.viewmodel.MemberBindedViewModel;
import com.galmebex.tools.snslogin.viewmodel.MemberPageBarViewModel;

public class MemberBindedFragment extends BaseBindFragment<FragmentMemberBindedBinding> implements ClickPresenter {

    private static final String TAG = "MemberBindedFragment";
    private static final String IS_COMPLETE = "isComplete";
    private MemberBindedViewModel viewModel;
    /**
     * Stays null if the argument is absent; both newInstance overloads always set it.
     */
    private String isComplete;
    private boolean isTable;
    private MemberPageBarViewModel barViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_binded;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before initHandler because onBindedType reads isComplete, which init sets.
        init();
        initHandler();
    }

    @Override
    protected void onBindView(View view, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewModel = new MemberBindedViewModel();
        barViewModel = new MemberPageBarViewModel();

        mBinding.setVm(viewModel);
        mBinding.setPresenter(this);
        mBinding.memberPageBar.setVm(barViewModel);
        mBinding.memberPageBar.setPresenter(this);
    }

    @Override
    public void onClick(View view) {
        // Each click bound to this presenter comes here, and the view id picks the action; ids not
        // listed are ignored.
        int id = view.getId();
        if (id == R.id.member_page_bar_close_btn) {
            onClose();
        } else if (id == R.id.member_binded_resend) {
            onResend();
        }else if(id == R.id.member_binded_relogin){
            onRelogin();
        }
    }

    private void init(){
        isTable = ScreenHelper.isTableStatus(getContext());
        Bundle bundle = getArguments();
        if (bundle.containsKey(IS_COMPLETE)) {
            isComplete = bundle.getString(IS_COMPLETE);
        }
        barViewModel.setTable(isTable);
        // Gives the bar view model the close button's view id for the title's layout.
        barViewModel.setTitleRightOfRid(mBinding.memberPageBar.memberPageBarCloseBtn.getId());
        // The underline flag is added with OR, so the paint flags already set are kept.
        mBinding.memberBindedResend.getPaint().setFlags(mBinding.memberBindedResend.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initHandler(){
        onBindedType();
    }

    /**
     * Values other than "N" and "Y" leave the views as inflated.
     */
    private void onBindedType(){
        if(isComplete.equals("N")) {
            mBinding.memberBindedCheckEmail.setText(getContext().getResources().getString(R.string.member_binded_check_email));
            mBinding.memberBindedResendHint.setVisibility(View.VISIBLE);
            mBinding.memberBindedResend.setVisibility(View.VISIBLE);
            mBinding.memberBindedReloginHint.setVisibility(View.VISIBLE);
        }else if(isComplete.equals("Y")){
            mBinding.memberBindedCheckEmail.setText(getContext().getResources().getString(R.string.member_binded_binding_success));
            mBinding.memberBindedResendHint.setVisibility(View.GONE);
            mBinding.memberBindedResend.setVisibility(View.GONE);
            mBinding.memberBindedReloginHint.setVisibility(View.GONE);
        }
    }

    private void onResend(){
        viewModel.onResend(getActivity());
    }

    private void onRelogin(){
        LogHelper.d(TAG, "重新登入");
        // Relogin only does something when the host is MemberListActivity, where it re-runs
        // initFragment; in any other host it does nothing.
        if(getActivity() instanceof MemberListActivity) {
            ((MemberListActivity)getActivity()).initFragment();
        }
    }

    private void onClose(){
        barViewModel.onClose(getActivity());
    }

    /**
     * With no argument, the page starts in the completed ("Y") state.
     */
    public static MemberBindedFragment newInstance() {
        return newInstance("Y");
    }

    public static MemberBindedFragment newInstance(String isComplete){
        Bundle args = new Bundle();
        MemberBindedFragment memberBindedFragment = new MemberBindedFragment();
        // Read back in init under the same key.
        args.putString(IS_COMPLETE, isComplete);
        memberBindedFragment.setArguments(args);
        return memberBindedFragment;
    }
}
