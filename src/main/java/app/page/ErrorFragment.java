package app.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.R;

/**
 * Shown by MemberActivity when a signed-in member is not bound to a UDN account. statusCode is the
 * value the binding check returned: the "jinfm" cookie for the UDN login page, or "" when the
 * check failed. Binding opens the UDN login page with that cookie; declining ends the page with
 * result 800.
 */
public class ErrorFragment extends Fragment {

    private static final String ARG_STATUS_CODE = "status_code";

    public ErrorFragment() {
        this("");
    }

    public ErrorFragment(String statusCode) {
        Bundle args = new Bundle();
        args.putString(ARG_STATUS_CODE, statusCode);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_error, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String statusCode = requireArguments().getString(ARG_STATUS_CODE, "");
        TextView messageView = view.findViewById(R.id.error_message);
        Button bindButton = view.findViewById(R.id.error_bind_button);
        Button refuseButton = view.findViewById(R.id.error_refuse_button);

        // Without a cookie the UDN page cannot bind, so only the way out is offered.
        if (statusCode.isEmpty()) {
            messageView.setText(R.string.member_fail_msg);
            bindButton.setVisibility(View.GONE);
        } else {
            messageView.setText(R.string.member_bind_instruction);
        }
        bindButton.setOnClickListener(v -> ((MemberActivity) requireActivity()).changeToUdnLoginPage(true, statusCode));
        refuseButton.setOnClickListener(v -> ((MemberActivity) requireActivity()).refuseBindUdnUser());
    }
}
