/*
 * Edits one part of a rider's profile (the name, the phone or the email), chosen by an intent
 * extra, and shows only that part's fields. One shared text watcher enables the action button only
 * when the visible part differs from the profile passed in and every required field is non-blank.
 * On submit, name and email edits go straight to an update-profile request. A phone edit is first
 * validated, then goes either to an SMS verification child screen (request code 376) or to the
 * same update request. A successful update writes the returned profile into the account cache and
 * finishes with RESULT_OK, while a suspicious-email error asks the user to confirm and resends
 * with a flag set.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.Arrays;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.SmsVerificationSentAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.ValidateNewPhoneRequest;
import via.rider.frontend.request.SendVerificationCodeRequest;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ProgressListener;
import via.rider.managers.AppThemeManager;
import via.rider.model.PhoneVerificationFlow;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.repository.LoginEmailRepository;
import via.rider.util.ProfileUtils;
import via.rider.util.PhoneMaskWatcher;
import via.rider.util.GravityResolver;
import via.rider.util.AddressMatcher;
import via.rider.util.UsPhoneNumberTextWatcher;
import via.rider.util.DisplayInfo;
import via.rider.util.PermissionHelper;
import via.rider.util.CountryResolver;
import via.rider.util.DialogUtils;
import via.rider.util.LogoutNavigator;

public class EditAccountInfoActivity extends BaseRiderActivity
{
	private static final ViaLogger LOGGER = ViaLogger.getLogger( EditAccountInfoActivity.class );

	private PermissionHelper permissionHelper = new PermissionHelper();

	private RiderProfile riderProfile;
	/**
	 * Stays NAME when the launching intent carries no edit-type extra, which also decides the
	 * toolbar title and the visible containers.
	 */
	private EditFieldsType editFieldsType = EditFieldsType.NAME;

	private View firstNameContainer, lastNameContainer, phoneContainer, emailContainer;
	private CustomTextView phoneHeaderText, firstNameLabel, lastNameLabel, phoneLabel, emailLabel;
	private CustomEditText firstNameInput, lastNameInput, phoneInput, emailInput;
    private View  countryCodeLayout, progressLayout;
    private ImageView countryFlagView;
    private CustomTextView countryPhoneCodeView;
	private CustomButton actionButton;
	private CustomTextView titleView;
	private UsPhoneNumberTextWatcher usPhoneWatcher;
    private PhoneMaskWatcher ilPhoneWatcher;
    private PhoneNumberFormattingTextWatcher genericPhoneWatcher;
    private CustomTextView emailNotificationView;

	/**
	 * Passed into every ContactDetails built by buildContactDetails; it becomes true only after
	 * the user confirms the suspicious-email dialog and false after they reject it.
	 */
	private boolean suspiciousEmailConfirmed = false;

	/**
	 * Attached to all five text views in onCreate, so any keystroke or country change recomputes
	 * the button state and the floating labels.
	 */
	private SimpleTextWatcher textWatcher =
        new SimpleTextWatcher()
        {
        	@Override
        	public void afterTextChanged( Editable s )
        	{
				// Without a profile to compare against, the button state is left as it is and only
				// the labels are refreshed.
				if ( riderProfile != null )
				{
					// Only the comparisons for the current mode count, but every field must be
					// non-blank after trimming, hidden ones included; onCreate fills hidden fields
					// from the profile so they pass. Example in NAME mode: first name "Ann" edited
					// to "Anna", last name and phone present, email read-only gives true. Clearing
					// the last name gives false even though the first name changed.
					boolean shouldEnableSaveButton =
						(
							(
								!riderProfile.getName().getFirstName().equals( firstNameInput.getText().toString() )
									&& editFieldsType == EditFieldsType.NAME
							)
								|| (
									!riderProfile.getName().getLastName().equals( lastNameInput.getText().toString() )
										&& editFieldsType == EditFieldsType.NAME
								)
								|| (
									!riderProfile.getContact().getPhone().equals( phoneInput.getText().toString() )
										&& editFieldsType == EditFieldsType.PHONE
								)
								|| (
									!riderProfile.getContact().getPhoneDetails().getCountryPhoneCode().equals( countryPhoneCodeView.getText().toString() )
										&& editFieldsType == EditFieldsType.PHONE
								)
								|| (
									( !ProfileUtils.isEmailReadOnly() && !riderProfile.getContact().getEmail().equals( emailInput.getText().toString() ) )
										&& editFieldsType == EditFieldsType.EMAIL
								)
						)
						&& ( firstNameInput.getText().toString().trim().length() > 0 )
						&& ( lastNameInput.getText().toString().trim().length() > 0 )
						&& ( phoneInput.getText().toString().trim().length() > 0 )
						&& ( ProfileUtils.isEmailReadOnly() || ( ( !ProfileUtils.isEmailReadOnly() ) && ( emailInput.getText().toString().trim().length() > 0 ) ) );

					actionButton.setEnabled( shouldEnableSaveButton );
				}

				updateFieldLabels();
        	}
        };

	/**
	 * Each mode carries the string resource shown in the title view; the value travels as a
	 * Serializable intent extra.
	 */
	public enum EditFieldsType implements Serializable
	{
		NAME( R.string.profile_edit_name ),
		PHONE( R.string.profile_edit_phone ),
		EMAIL( R.string.profile_edit_email );

		int toolbarTitleId;

		EditFieldsType( int toolbarTitleId )
		{
			this.toolbarTitleId = toolbarTitleId;
		}

		public int getToolbarTitle()
		{
			return toolbarTitleId;
		}
	}

	@Override
	protected int getNavigationIconRes()
	{
		return R.drawable.ic_back_arrow;
	}

	@Override
	public int getToolbarId()
	{
		return R.id.toolbar_edit_account;
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.edit_account_activity;
	}

	/**
	 * Sends the Country currently stored as the code view's tag by applyCountry, and uses request
	 * code 2, which onActivityResult handles.
	 */
	protected void openCountrySearch()
	{
		LOGGER.info( "onSelectCountryCode" );

		Intent intent = new Intent( this, CountrySearchActivity.class );
		intent.putExtra(
			"original.country.extra",
			(Country) countryPhoneCodeView.getTag()
		);

		launchActivityForResult( intent, 2 );

	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		LOGGER.debug( "onActivityResult()" );

		// Results other than RESULT_OK are ignored here and only passed to the superclass.
		if ( resultCode == RESULT_OK )
		{
			switch ( requestCode )
			{
				case 2:
					LOGGER.info( "Country code is selected" );
					// A null country leaves the current country and its formatter untouched.
					Country selectedCountry = (Country) data.getSerializableExtra( "result.selected.country.extra" );

					if ( selectedCountry != null )
					{
						// Focusing first makes the phone focus listener run before the formatter
						// is swapped.
						phoneInput.requestFocus();
						applyCountry( selectedCountry );
					}

					break;
				// The verification screen completed, so its result data is relayed to this
				// activity's caller and the edit screen closes.
				case 376:
                    setResult( RESULT_OK, data );
                    finish();
				default:
					break;
			}
		}

		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Extras are read before any view setup because the title and the visible containers
		// depend on the mode.
		if ( getIntent().hasExtra( "via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE" ) )
		{
			this.editFieldsType = (EditFieldsType) getIntent().getSerializableExtra( "via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE" );
		}

		if ( getIntent().hasExtra( "via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE" ) )
		{
			this.riderProfile = (RiderProfile) getIntent().getSerializableExtra( "via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE" );
		}

		this.firstNameContainer = findViewById( R.id.firstName );
		this.lastNameContainer = findViewById( R.id.lastName );
		this.phoneContainer = findViewById( R.id.phoneNumber );
		this.emailContainer = findViewById( R.id.email );

		this.phoneHeaderText = (CustomTextView) findViewById( R.id.tvEditPhoneHeaderText );
		this.firstNameLabel = (CustomTextView) findViewById( R.id.tvLabelFirstName );
		this.lastNameLabel = (CustomTextView) findViewById( R.id.tvLabelLastName );
		this.phoneLabel = (CustomTextView) findViewById( R.id.tvLabelPhoneNumber );
		this.emailLabel = (CustomTextView) findViewById( R.id.tvLabelEmail );
		this.firstNameInput = (CustomEditText) findViewById( R.id.first_name );
		this.lastNameInput = (CustomEditText) findViewById( R.id.last_name );
		this.countryCodeLayout = findViewById( R.id.llCountryCode );
		this.countryPhoneCodeView = (CustomTextView) findViewById( R.id.country_phone_code );
        this.countryFlagView = (ImageView) findViewById( R.id.ivCountryCode );
		this.phoneInput = (CustomEditText) findViewById( R.id.cell_phone );
		emailInput = (CustomEditText) findViewById( R.id.etEmail );
		progressLayout = findViewById( R.id.progress_layout );
		this.actionButton = (CustomButton) findViewById( R.id.btnAction );
		this.titleView = (CustomTextView) findViewById( R.id.tvTitle );
		// Each formatter is created once and kept in a field so that applyCountry can remove
		// exactly these instances before adding one.
		usPhoneWatcher = new UsPhoneNumberTextWatcher( phoneInput );
		ilPhoneWatcher = new PhoneMaskWatcher( phoneInput );
		genericPhoneWatcher = new PhoneNumberFormattingTextWatcher(  );

		if ( this.actionButton != null )
		{
			this.actionButton.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						onSubmitClicked( v );
					}
				}
			);
		}

		this.titleView.setText( getString( editFieldsType.getToolbarTitle() ) );

		// Every field is filled, visible or not, so that the watcher's non-blank checks pass for
		// parts that are not being edited.
		if ( this.riderProfile != null )
		{
			PersonName name = riderProfile.getName();
			firstNameInput.setText( name.getFirstName() );
			lastNameInput.setText( name.getLastName() );

			ContactDetails contact = riderProfile.getContact();

			String phoneNumber = extractPhoneNumber( contact );
			// setText is skipped when the text is already equal.
			if ( !phoneInput.getText().toString().equals( phoneNumber ) )
			{
				phoneInput.setText( phoneNumber );
			}

			// applyCountry is what sets the code view's tag, which openCountrySearch,
			// formatPhoneNumber and buildPhoneDetails later cast back to Country.
			Country originalCountry = CountryResolver.getCountryByIso( this, contact.getPhoneDetails().getISOCountryCode() );
			applyCountry( originalCountry );


			emailInput.setText( riderProfile.getContact().getEmail() );

			// Starts disabled; the text watcher enables it once an edit differs from the profile.
			this.actionButton.setEnabled( false );
		}

		this.countryCodeLayout.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					onCountryCodeClicked( v );
				}
			}
		);

		// The watcher is attached after the initial fill, so filling does not run it; the country
		// code view is included so that picking a new country can enable saving.
		for ( TextView input : Arrays.asList( firstNameInput, lastNameInput, phoneInput, countryPhoneCodeView, emailInput ) )
		{
			input.addTextChangedListener( textWatcher );
		}

		this.firstNameInput.setOnFocusChangeListener(
			new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange( View view, boolean hasFocus )
				{
					onFirstNameFocusChanged( view, hasFocus );
				}
			}
		);

		this.lastNameInput.setOnFocusChangeListener(
			new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange( View view, boolean hasFocus )
				{
					onLastNameFocusChanged( view, hasFocus );
				}
			}
		);

		this.phoneInput.setOnFocusChangeListener(
			new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange( View view, boolean hasFocus )
				{
					onPhoneFocusChanged( view, hasFocus );
				}
			}
		);

		this.emailInput.setOnFocusChangeListener(
			new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange( View view, boolean hasFocus )
				{
					onEmailFocusChanged( view, hasFocus );
				}
			}
		);

		emailNotificationView = (CustomTextView) findViewById( R.id.tvEmailNotification );
		emailNotificationView.setVisibility( View.GONE );

		// Shows only the containers for the current mode and puts the cursor at the end of its
		// first input.
		switch ( this.editFieldsType )
		{
			case NAME:
				this.firstNameContainer.setVisibility( View.VISIBLE );
				this.lastNameContainer.setVisibility( View.VISIBLE );
				this.phoneContainer.setVisibility( View.GONE );
				this.phoneHeaderText.setVisibility( View.GONE );
				this.emailContainer.setVisibility( View.GONE );

				firstNameInput.setSelection( firstNameInput.getText().length() );
				break;
			case PHONE:
				this.firstNameContainer.setVisibility( View.GONE );
				this.lastNameContainer.setVisibility( View.GONE );
				this.phoneContainer.setVisibility( View.VISIBLE );
				this.phoneHeaderText.setVisibility( View.VISIBLE );
				this.emailContainer.setVisibility( View.GONE );

				phoneInput.setSelection( phoneInput.getText().length() );

                // Despite the name, this holds a gravity: CENTER_VERTICAL for left-to-right
                // layouts and END|CENTER_VERTICAL for right-to-left ones, applied to the row that
                // holds the country code.
                int paddingRight = GravityResolver.resolve(
					this,
					new GravityResolver.GravityProvider<Integer>() {
						@Override
						public Integer forLtr() {
							return Gravity.CENTER_VERTICAL;
						}

						@Override
						public Integer forRtl() {
							return Gravity.END | Gravity.CENTER_VERTICAL;
						}
					} );

                LinearLayout parent = (LinearLayout)countryCodeLayout.getParent();
                parent.setGravity( paddingRight );

				break;
			case EMAIL:
				this.firstNameContainer.setVisibility( View.GONE );
				this.lastNameContainer.setVisibility( View.GONE );
				this.phoneContainer.setVisibility( View.GONE );
				this.phoneHeaderText.setVisibility( View.GONE );
				this.emailContainer.setVisibility( View.VISIBLE );

				emailInput.setSelection( emailInput.getText().length() );

                // The email notice is shown only when the cached account reports an email
                // verification state of VERIFIED; it stays hidden with no cached response or no
                // state.
                GetAccountResponse response = AccountCacheHolder.getInstance().getAccountCache().getValue();
                if ( ( response == null ) || ( response.getRiderAccount().getEmailVerificationState() == null ) )
                {
                    emailNotificationView.setVisibility( View.GONE );
                }
                else
                {
                    if ( VerificationState.VERIFIED.equals( response.getRiderAccount().getEmailVerificationState().getState() ) )
                    {
                        emailNotificationView.setVisibility( View.VISIBLE );
                    }
                    else
                    {
                        emailNotificationView.setVisibility( View.GONE );
                    }
                }

				break;
		}




		// Needed because the watcher was not attached while the fields were filled, so labels and
		// hints have not been computed yet.
		updateFieldLabels();
	}

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // The permission outcome goes to the superclass first and then to this activity's helper.
        permissionHelper.onRequestPermissionsResult( this, requestCode, permissions, grantResults );
    }

    private void onFirstNameFocusChanged( View v, boolean hasFocus )
	{
		updateFieldLabels();
	}

	private void onLastNameFocusChanged( View v, boolean hasFocus )
	{
		updateFieldLabels();
	}

	/**
	 * Posting defers moveCursorToEnd to the view's message queue, so the cursor is placed after
	 * the current focus event finishes.
	 */
	private void onPhoneFocusChanged( View v, boolean hasFocus )
	{
		if ( hasFocus )
		{
			this.phoneInput.post(
				new Runnable()
				{
					@Override
					public void run()
					{
						moveCursorToEnd();
					}
				}
			);
		}

		updateFieldLabels();
	}

	private void onEmailFocusChanged( View v, boolean hasFocus )
	{
		updateFieldLabels();
	}


	/**
	 * A label is visible while its field has text or focus, and the hint is cleared while the
	 * field has focus. Example: an empty, unfocused first name shows no label and shows the prompt
	 * hint.
	 */
	private void updateFieldLabels()
	{
		firstNameLabel.setVisibility( ( firstNameInput.getText().length() > 0 ) || firstNameInput.hasFocus() ? View.VISIBLE : View.GONE );
		lastNameLabel.setVisibility( ( lastNameInput.getText().length() > 0 ) || lastNameInput.hasFocus() ? View.VISIBLE : View.GONE );
		phoneLabel.setVisibility( ( phoneInput.getText().length() > 0 ) || phoneInput.hasFocus() ? View.VISIBLE : View.GONE );
		emailLabel.setVisibility( ( emailInput.getText().length() > 0 )|| emailInput.hasFocus() ? View.VISIBLE : View.GONE );

		firstNameInput.setHint( firstNameInput.hasFocus() ? "" : getString( R.string.prompt_first_name ) );
		lastNameInput.setHint( lastNameInput.hasFocus() ? "" : getString( R.string.prompt_last_name ) );
		phoneInput.setHint( phoneInput.hasFocus() ? "" : getString( R.string.profile_phone_number ) );
		emailInput.setHint( emailInput.hasFocus() ? "" : getString( R.string.prompt_email ) );
	}

	private void onCountryCodeClicked( View v )
	{
		openCountrySearch();
	}

	/**
	 * The keyboard is hidden first; then offline shows a no-connection dialog, an empty phone
	 * field shows an error in every mode, and otherwise saveChanges runs.
	 */
	private void onSubmitClicked( View view )
	{
		KeyboardUtils.hideKeyboard( this, firstNameInput );

		if ( !ConnectivityUtils.isConnected( this ) )
		{
			DialogUtils.showNoConnectionDialog( this, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					enableSubmitButton( dialog, which );
				}
			} );
		}
		else
		{
			if ( TextUtils.isEmpty( phoneInput.getText() ) )
			{
				DialogUtils.showErrorDialog(
					this,
					getString( R.string.phone_verification_error ),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							focusPhoneAndShowKeyboard( dialog, which );
						}
					}
				);
			}
			else
			{
				saveChanges();
			}
		}
	}

	/**
	 * Both dialog handlers ignore their arguments; they only re-enable the button, and the second
	 * also returns focus and the keyboard to the phone field.
	 */
	private void enableSubmitButton( DialogInterface dialog, int which )
	{
		actionButton.setEnabled( true );
	}

	private void focusPhoneAndShowKeyboard( DialogInterface dialog, int which )
	{
		actionButton.setEnabled( true );
		phoneInput.requestFocus();
		KeyboardUtils.showKeyboard( this );
	}

	private void moveCursorToEnd()
	{
		phoneInput.setSelection( phoneInput.getText().length() );
	}

	/**
	 * With an editable email this is the trimmed input. With a read-only email it is the email
	 * from the cached account response, or null when the cache, account, profile or contact is
	 * missing.
	 */
	public String resolveEmail()
	{
		GetAccountResponse account = AccountCacheHolder.getInstance().getAccountCache().getValue();

        if ( !ProfileUtils.isEmailReadOnly() )
        {
            return emailInput.getText().toString().trim();
        }
        else
        {
            // The email is taken from the cached account response
            return ( ( account == null ) || ( account.getRiderAccount() == null ) || ( account.getRiderAccount().getRiderProfile() == null ) || ( account.getRiderAccount().getRiderProfile().getContact() == null ) )
                ? null
                : account.getRiderAccount().getRiderProfile().getContact().getEmail();
        }

	}

	/**
	 * Switches the phone input to the formatter for the chosen country and records that country in
	 * the code view's text, tag and flag image.
	 */
	private void applyCountry( Country selectedCountry )
    {
		// setFilters replaces any earlier filters, so the phone input is capped at 20 characters
		// whatever the country.
		phoneInput.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( 20 ) } );

		//No matter what country we are selecting, just remove all previous Watchers:
        phoneInput.removeTextChangedListener( usPhoneWatcher );
        phoneInput.removeTextChangedListener( ilPhoneWatcher );
        phoneInput.removeTextChangedListener( genericPhoneWatcher );

        // The formatter is chosen by comparing the flag resource: the US flag, the IL flag, or the
        // generic formatter for every other country.
        if ( selectedCountry.getFlagResId() == R.mipmap.us_flag )
        {
            phoneInput.addTextChangedListener( usPhoneWatcher );
        }
        else if( selectedCountry.getFlagResId() == R.mipmap.il_flag )
        {
            phoneInput.addTextChangedListener( ilPhoneWatcher );
        }
        else
        {
            phoneInput.addTextChangedListener( genericPhoneWatcher );
        }

		// Changing this text fires the shared text watcher, which can enable the save button.
		countryPhoneCodeView.setText( selectedCountry.getPhoneCode() );
        countryPhoneCodeView.setTag( selectedCountry );
        countryFlagView.setImageResource( selectedCountry.getFlagResId() );

    }

	/**
	 * Phone edits must pass server validation first; name and email edits are sent directly.
	 */
	private void saveChanges()
	{
		if ( EditFieldsType.PHONE.equals( editFieldsType ) )
		{
			submitNewPhone( buildPhoneDetails() );
		}
		else
		{
			sendProfileUpdate();
		}
	}

	/**
	 * With no stored credentials the user is logged out. Offline shows a dialog with no click
	 * handler. Otherwise the progress overlay is shown and a validate request carries the
	 * NATIONAL-format number and the built details, with callbacks to onNewPhoneValid or
	 * onNewPhoneInvalid.
	 */
	private void submitNewPhone( final PhoneDetails phoneDetails )
	{
		Optional<WhoAmI> credentials = sessionManager.getCredentials();

		if ( credentials.isPresent() )
		{
			if ( ConnectivityUtils.isConnected( this ) )
			{
				progressLayout.setVisibility( View.VISIBLE );

				new ValidateNewPhoneRequest(
					credentials.get(),
					getClientDetails(),
					getCityId(),
					formatPhoneNumber( PhoneNumberUtil.PhoneNumberFormat.NATIONAL ),
					phoneDetails,
					response -> onNewPhoneValid(
						phoneDetails,
						response
					),
					error -> onNewPhoneInvalid(
						error
					)
				).send();
			}
			else
			{
				DialogUtils.showNoConnectionDialog( this, null );
			}
		}
		else
		{
			LogoutNavigator.logout( this );
		}
	}

    /**
     * Parses the phone input with the selected country's ISO code as the default region and
     * formats it with libphonenumber. Example: US and "2125550123" in NATIONAL format gives "(212)
     * 555-0123". A parse failure prints the stack trace and returns an empty string.
     */
    private String formatPhoneNumber( PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat )
    {
		Country country = (Country) countryPhoneCodeView.getTag();

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String nationalNumber = "";

        try
        {
            Phonenumber.PhoneNumber number = phoneUtil.parse( phoneInput.getText().toString(), country.getIso() );
            nationalNumber = phoneUtil.format( number, phoneNumberFormat );
        }
        catch ( NumberParseException e )
        {
            e.printStackTrace();
        }

        return nationalNumber;
    }

	/**
	 * The progress overlay stays visible here; it is hidden later by the verification callbacks or
	 * the profile listeners. The server message is only logged.
	 */
	private void onNewPhoneValid( final PhoneDetails phoneDetails, NewPhoneValidResponse response )
	{
		LOGGER.debug( "SMSVerification: new phone number is valid" );

		if ( !TextUtils.isEmpty( response.getMessage() ) )
		{
			LOGGER.debug( "SMSVerification: optional message is not empty: " + response.getMessage() );
		}

		// The server decides whether the new number needs an SMS code; if it does not, the profile
		// is updated straight away.
		if ( response.isShouldVerifyPhone() )
		{
			requestSmsVerification( phoneDetails );
		}
		else
		{
			sendProfileUpdate();
		}
	}

	private void onNewPhoneInvalid( APIError error )
	{
		LOGGER.debug( "SMSVerification: new phone number is not valid" );

		progressLayout.setVisibility( View.GONE );

		showErrorDialog( error, null );
	}

	/**
	 * In test mode no request is sent and the code screen opens at once. Otherwise an SMS code is
	 * requested for the E.164 number, with credentials that may be null.
	 */
	private void requestSmsVerification( final PhoneDetails phoneDetails )
	{
		if ( AppThemeManager.testMode.isEnabled() )
		{
			LOGGER.debug( "SMSVerification: fake verification mechanism" );
			openVerificationCodeScreen( phoneDetails, false );
		}
		else
		{
			new SendVerificationCodeRequest(
				sessionManager.getCredentials().orElse( null ),
				phoneDetails.getE164Format(),
				phoneDetails.getCountryPhoneCode(),
				VerificationType.SMS,
				getCityId(),
				getClientDetails(),
				response -> onVerificationCodeSent(
					phoneDetails,
					response
				),
				error -> onVerificationCodeError(
					phoneDetails,
					error
				),
				getAnalyticsSource()
			).send();
		}
	}

	/**
	 * Progress is hidden whatever the outcome, but analytics and the code screen follow only when
	 * the response reports success; otherwise nothing more is shown.
	 */
	private void onVerificationCodeSent( final PhoneDetails phoneDetails, VerificationResponse response )
	{
		LOGGER.debug( "SMSVerification: verification code requested" );

		progressLayout.setVisibility( View.GONE );

		if ( response.isSuccess() )
		{
			AnalyticsTracker.getInstance().trackAnalyticsLog( new SmsVerificationSentAnalyticsLog(
				false,
				VerificationType.SMS,
				PhoneVerificationFlow.EDIT_PROFILE,
                getAnalyticsSource()
			) );

			openVerificationCodeScreen( phoneDetails, false );
		}
	}

	/**
	 * throwApiError rethrows the error so that the catch blocks can branch on its type. A general
	 * phone-verification error gets the dedicated dialog, and any other throwable gets the generic
	 * error dialog.
	 */
	private void onVerificationCodeError( final PhoneDetails phoneDetails, APIError error )
	{
		LOGGER.debug( "SMSVerification: request verification code error" );

		progressLayout.setVisibility( View.GONE );

		try
		{
			throwApiError( error, AccessFromScreenEnum.SmsVerification );
		}
		catch ( PhoneVerificationGeneralError phoneVerificationGeneralError )
		{
			showPhoneVerificationError(
				(WhoAmI) sessionManager.getCredentials().orElse( null ),
				phoneDetails,
				error
			);
		}
		catch ( Throwable throwable )
		{
			showErrorDialog( error, null );
		}
	}

	/**
	 * The dialog text combines the formatted account id (or the "unknown" string when there are no
	 * credentials), the E.164 number, the display size and the city id. The progress listener
	 * toggles the overlay, and the dismiss handler does nothing.
	 */
	private void showPhoneVerificationError( WhoAmI account, PhoneDetails phoneDetails, APIError error )
	{
		DialogUtils.showPhoneVerificationDialog(
			this,
			getString(
				R.string.verify_phone_email_edit,
				AddressMatcher.formatIdForDisplay( account != null ? account.getId() : getString( R.string.unknown ) ),
				phoneDetails.getE164Format(),
				DisplayInfo.getDisplayWidth( this ),
				DisplayInfo.getDisplayHeight( this ),
				getCityId()
			),
			(PhoneVerificationGeneralError) error,
			new ProgressListener()
			{
				@Override
				public void onFinish()
				{
					progressLayout.setVisibility( View.GONE );
				}

				@Override
				public void onStart()
				{
					progressLayout.setVisibility( View.VISIBLE );
				}
			},
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialogInterface, int i )
				{
				}
			}
		);
	}

	/**
	 * The overlay shown here is hidden by both listeners; each call builds a fresh profile, so a
	 * resend picks up the current flag.
	 */
	private void sendProfileUpdate()
	{
		progressLayout.setVisibility( View.VISIBLE );

		new UpdateProfileRequest(
			getWhoAmI(),
			getCityId(),
			buildUpdatedProfile(),
			getClientDetails(),
			new ProfileUpdateListener(),
			new ProfileErrorListener()
		).send();
	}

	/**
	 * Only the current mode's values come from the inputs; every other value is copied from the
	 * profile received at launch. Example: in EMAIL mode the name, phone and phone details come
	 * from riderProfile and the email from resolveEmail. The last four constructor arguments are
	 * null.
	 */
	private RiderProfile buildUpdatedProfile()
	{
		String firstName = editFieldsType == EditFieldsType.NAME
			? firstNameInput.getText().toString()
			: riderProfile.getName().getFirstName();

		String lastName = editFieldsType == EditFieldsType.NAME
			? lastNameInput.getText().toString()
			: riderProfile.getName().getLastName();

		String email = editFieldsType == EditFieldsType.EMAIL
			? resolveEmail()
			: riderProfile.getContact().getEmail();

		String phone = editFieldsType == EditFieldsType.PHONE
			? formatPhoneNumber( PhoneNumberUtil.PhoneNumberFormat.NATIONAL )
			: riderProfile.getContact().getPhone();

		PhoneDetails phoneDetails = editFieldsType == EditFieldsType.PHONE
			? buildPhoneDetails()
			: riderProfile.getContact().getPhoneDetails();

		// The third argument of PersonName is always null here.
		PersonName name = new PersonName( firstName, lastName, null );

		return new RiderProfile(
			name,
			buildContactDetails(
				email,
				phone,
				phoneDetails
			),
			null,
			null,
			null,
			null
		);
	}

	/**
	 * Uses the country tag set by applyCountry. The country code is prefixed to the raw input
	 * before normalization, so "+1" and "(212) 555-0123" pass "+1(212) 555-0123" to
	 * normalizePhoneNumber.
	 */
	private PhoneDetails buildPhoneDetails()
	{
		Country country = (Country) countryPhoneCodeView.getTag();

		return new PhoneDetails(
			country.getIso(),
			CountryResolver.normalizePhoneNumber( country.getPhoneCode() + phoneInput.getText().toString() ),
			country.getPhoneCode()
		);
	}

	/**
	 * The mailing-list subscription is carried over from the original profile, and the
	 * suspicious-email flag comes from the activity field.
	 */
	protected ContactDetails buildContactDetails(
		String email,
		String phone,
		PhoneDetails phoneDetails
	)
	{
		return new ContactDetails(
			email,
			phone,
			phoneDetails,
			riderProfile.getContact().isSubscribedToMailingList(),
			suspiciousEmailConfirmed
		);
	}

	/**
	 * The updated profile is built at launch time and passed along, so the code screen can submit
	 * it after verification. isLandLine is stored under the "triggered_by_rider" key, and request
	 * code 376 makes onActivityResult relay the result and finish.
	 */
	private void openVerificationCodeScreen( final PhoneDetails phoneDetails, boolean isLandLine )
	{
		Intent intent = new Intent( this, EnterVerificationCodeActivity.class );
		intent.putExtra( "via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phoneDetails );
		intent.putExtra( "via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO", buildUpdatedProfile() );
		intent.putExtra( "via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.EDIT_PROFILE );
		intent.putExtra( "triggered_by_rider", isLandLine );

		launchActivityForResult( intent, 376 );
	}

	/**
	 * When the phone details hold both an E.164 number and a country code contained in it, this
	 * returns everything after the first occurrence of that code. Example: "+12125550123" with
	 * "+1" gives "2125550123". In any other case it falls back to the plain phone field.
	 */
	private String extractPhoneNumber( ContactDetails contactDetails )
	{
		String phoneNumber;

		if ( ( contactDetails.getPhoneDetails() != null )
			&& !TextUtils.isEmpty( contactDetails.getPhoneDetails().getE164Format() )
			&& !TextUtils.isEmpty( contactDetails.getPhoneDetails().getCountryPhoneCode() )
			&& contactDetails.getPhoneDetails().getE164Format().contains( contactDetails.getPhoneDetails().getCountryPhoneCode() ) )
		{
			String e164Format = contactDetails.getPhoneDetails().getE164Format();
			String countryCode = contactDetails.getPhoneDetails().getCountryPhoneCode();
			LOGGER.debug( "getPhoneNumber e164Format: " + e164Format + "; countryCode" + countryCode );

			phoneNumber = e164Format.substring( e164Format.indexOf( countryCode ) + countryCode.length() );
		}
		else
		{
			LOGGER.debug( "getPhoneNumber fallback to the phone param" + contactDetails.getPhone() );
			phoneNumber = contactDetails.getPhone();
		}
		return phoneNumber;
	}

	/**
	 * Handles a successful update by refreshing local state, the account cache and the login
	 * email, then closing with any message or announcement as result extras.
	 */
	private class ProfileUpdateListener implements ResponseListener<UpdateProfileResponse>
	{
		@Override
		public void onResponse( UpdateProfileResponse response )
		{
			riderProfile = response.getRiderProfile();
            GetAccountResponse accountResponse =
                AccountCacheHolder.getInstance()
                    .getAccountCache()
                    .getValue();

            // The cached response is changed in place and then set back into the cache holder with
            // the new profile.
            RiderAccount riderAccount = accountResponse.getRiderAccount();
            riderAccount.setRiderProfile( response.getRiderProfile() );
            accountResponse.setRiderAccount( riderAccount );
            AccountCacheHolder.getInstance()
                .getAccountCache()
                .setValue( accountResponse );

            // The email saved for login is the one returned by the server, not the typed text.
            new LoginEmailRepository( EditAccountInfoActivity.this )
                .save(
                    riderProfile.getContact()
                        .getEmail()
                );

			// The returned profile goes through these base-class steps in this order; caching
			// happens only when the theme manager instance is enabled.
			saveRiderProfile( response.getRiderProfile(  ) );
            if ( AppThemeManager.INSTANCE.isEnabled(  ) )
			{
				cacheRiderProfile( response.getRiderProfile(  ) );
			}
			updateRiderProfileViews( response.getRiderProfile(  ) );
			notifyRiderProfileChanged( response.getRiderProfile(  ) );

			progressLayout.setVisibility( View.GONE );

			Intent intent = new Intent();

			// Extras are added only when present, so the caller must treat both as optional.
			if ( !TextUtils.isEmpty( response.getMessage() ) )
			{
				intent.putExtra( "via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage() );
			}

			if ( response.getAnnouncement() != null )
			{
				intent.putExtra( "via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement() );
			}

			setResult( RESULT_OK, intent );

			finish();
		}
	}

	/**
	 * Handles a failed update by rethrowing the error and catching it by type, most specific
	 * first: suspicious email, then auth, then any other APIError.
	 */
	private class ProfileErrorListener implements ErrorListener
	{
		@Override
		public void onErrorResponse( final APIError error )
		{
			progressLayout.setVisibility( View.GONE );

			try
			{
				throw error;
			}
			catch ( SuspiciousEmail suspiciousEmailCheck )
			{
				LOGGER.debug( "SUSPICIOUS_EMAIL_CHECK, error = " + suspiciousEmailCheck.getMessage() );

				// The error's own message is the dialog text. "Yes" resends with the confirmation
				// flag, and the other button returns to editing.
				DialogUtils.showConfirmationDialog(
					EditAccountInfoActivity.this,
					error.getMessage(),
					getString( R.string.yes ),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							onSuspiciousEmailConfirmed( dialog, which );
						}
					},
					getString( R.string.no_edit ),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							onSuspiciousEmailRejected( dialog, which );
						}
					},
					false
				);
			}
			catch ( AuthError authError )
			{
				// The button is re-enabled before the shared auth handler takes over.
				actionButton.setEnabled( true );
				AuthErrorHandler.handleAuthError( EditAccountInfoActivity.this, authError );
			}
			catch ( APIError foundError )
			{
				// Any other API error shows the standard dialog, and dismissing it only re-enables
				// the button.
				showErrorDialog( error,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							onApiErrorDismissed( dialog, which );
						}
					}
				);
			}
		}

		/**
		 * The flag stays true for later submits from this screen, and the update is resent at
		 * once.
		 */
		private void onSuspiciousEmailConfirmed( DialogInterface dialog, int which )
		{
			actionButton.setEnabled( true );
			suspiciousEmailConfirmed = true;
			sendProfileUpdate();
		}

		/**
		 * Clearing the flag means the next submit is checked again; focus and the keyboard go back
		 * to the email field.
		 */
		private void onSuspiciousEmailRejected( DialogInterface dialog, int which )
		{
			actionButton.setEnabled( true );
			suspiciousEmailConfirmed = false;
			emailInput.requestFocus();
			KeyboardUtils.showKeyboard( EditAccountInfoActivity.this );
		}

		private void onApiErrorDismissed( DialogInterface dialog, int which )
		{
			actionButton.setEnabled( true );
		}
	}
}
