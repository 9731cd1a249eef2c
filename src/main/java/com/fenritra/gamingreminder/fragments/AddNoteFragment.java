package com.fenritra.gamingreminder.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.Note;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.db._Release;

/**
 * Rounded Bottom Sheet Dialog Fragment to add, edit or delete a note of a release.
 * Extends BottomSheet Fragment and BottomSheet Rounded Fragment
 *
 */
public class AddNoteFragment extends RoundedBottomSheetDialogFragment {

    // Update ability
    private boolean mUpdatable = false;
    // Database
    private DatabaseHelper mDatabaseHelper;
    // Release
    private _Release release;
    // Icon view
    private ImageView icon;
    // Note text view
    private TextView mNoteTxt;
    // This game's title notification
    private TextView mGameTitleTxt;
    // Text area
    private EditText mNoteTextArea;
    // Save note button
    private Button mSaveNoteBtn;
    // Delete note button
    private Button mDeleteButton;
    // Preordered swith
    private Switch mSwitchPreOrder;

    /**
     * setDatabaseHelper must come before setRelease, and both must be called before the view is
     * created, since the release is read from the database and used here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get rootview for fragment
        View rootView = inflater.inflate(R.layout.fragment_add_note, container, false);
        // Bind view
        this.mSaveNoteBtn = rootView.findViewById(R.id.save);
        // Bind view
        this.mDeleteButton = rootView.findViewById(R.id.delete);
        // Bind view
        this.mNoteTextArea = rootView.findViewById(R.id.note_text_area);
        // Bind view
        this.mSwitchPreOrder = rootView.findViewById(R.id.switch_pre_order);
        // Get game title views
        this.mGameTitleTxt = rootView.findViewById(R.id.game_title_txt);

        // Check note added field
        if (this.release.getNoteAdded() == 1) {
            // Set delete note button visibility to display when note is added
            this.mDeleteButton.setVisibility(View.VISIBLE);
            // Get instance of note model
            Note note = this.mDatabaseHelper.readNote(this.release);
            // A release flagged as having a note may still have no stored note. In that case the
            // save button inserts a new one.
            if (note != null) {
                // Preordered check
                if (note.getPreordered() == 1) {
                    this.mSwitchPreOrder.setChecked(true);
                }
                // Set content
                this.mNoteTextArea.setText(note.getText());
                // Place cursor at end of notes sentence
                this.mNoteTextArea.setSelection(note.getText().length());
                // From here on, save updates the existing note instead of inserting a new one.
                this.mUpdatable = true;
            }
        }

        // Listen if person adds note
        this.mSaveNoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AddNoteFragment.this.mUpdatable) {
                    AddNoteFragment.this.update();
                }
                else {
                    AddNoteFragment.this.addNote();
                }
            }
        });

        // Listen if person wish to delete note
        this.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create confirmation dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                // Set dialog message
                builder.setMessage("Are you sure you want to delete this note?")
                        .setPositiveButton("Yes", AddNoteFragment.this.dialogDeleteNote)
                        .setNegativeButton("No", AddNoteFragment.this.dialogDeleteNote)
                        .show();
            }
        });

        this.mGameTitleTxt.setText(this.release.getGame().getName() + "'s note");

        return rootView;
    }

    /**
     * Writes the note keyed by release ID and leaves the noteAdded flag and the caller's views as
     * they are. A result of -1 keeps the sheet open and shows a message.
     */
    public void update() {
        // Get note input
        String noteText = this.mNoteTextArea.getText().toString();
        // Get instance of Note model
        Note note = new Note();
        // Set foreignKEY to release id
        note.setReleaseId(this.release.getId());
        // Set text
        note.setText(noteText);
        // Set is pre-ordered based on note switch states
        note.setPreordered(this.mSwitchPreOrder.isChecked() ? 1 : 0);
        long result = this.mDatabaseHelper.updateNote(note);
        if (result != -1) {
            this.dismiss();
        }
        else {
            Toast.makeText(getContext(), "Problem has occurred on updating note", Toast.LENGTH_SHORT).show();
        }
    }

    public void addNote() {
        // Get note input
        String noteText = this.mNoteTextArea.getText().toString();
        // Get instance of Note model
        Note note = new Note();
        // Set foreignKEY to release id
        note.setReleaseId(this.release.getId());
        // Set text
        note.setText(noteText);
        // Set is pre-ordered based on note switch states
        note.setPreordered(this.mSwitchPreOrder.isChecked() ? 1 : 0);
        // A result of -1 is treated as failure. The release flag and the caller's views change
        // only on success.
        long result = this.mDatabaseHelper.addNote(note);
        if (result != -1) {
            // Edit release object
            this.release.setNoteAdded(1);
            // Update release object
            this.mDatabaseHelper.updateNoteRelease(this.release);
            // Change icon
            this.icon.setImageResource(R.drawable.ic_note_red);
            // The icon and text belong to the screen that opened this sheet, so they show the new
            // state without a reload. setIcon and setNoteTxt must have been called before this
            // point.
            this.mNoteTxt.setText("Edit note");

            this.dismiss();
        }
        else {
            Toast.makeText(getContext(), "Problem has occurred on adding note", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The same listener serves both dialog buttons. Only the positive button deletes, and "No"
     * just closes the dialog.
     */
    DialogInterface.OnClickListener dialogDeleteNote = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                AddNoteFragment.this.deleteNote();
            }
        }
    };

    public void deleteNote() {
        // Get instance of Note model
        Note note = new Note();
        // Set foreignKEY to release id
        note.setReleaseId(this.release.getId());
        // The note is matched by release ID alone. On success the flag goes back to 0 and the
        // caller's views return to their add state.
        long result = this.mDatabaseHelper.deleteNote(note);
        if (result != -1) {
            // Edit release object
            this.release.setNoteAdded(0);
            // Update release object
            this.mDatabaseHelper.updateNoteRelease(this.release);
            // Change icon
            this.icon.setImageResource(R.drawable.ic_note);
            this.mNoteTxt.setText("Add note");

            this.dismiss();
        }
        else {
            Toast.makeText(getContext(), "Problem has occurred on deleting note", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Returns the copy read from the database in setRelease, not the object that was passed in.
     */
    public Release getRelease() {
        return this.release;
    }

    /**
     * Needs the database helper already set. The stored row replaces the passed release, so its
     * noteAdded flag and game come from the database.
     */
    public void setRelease(Release release) {
        // Load the stored release from the database
        this.release = this.mDatabaseHelper.readRelease(release.getId());
    }

    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        this.mDatabaseHelper = databaseHelper;
    }

    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    public void setNoteTxt(TextView noteTxt) {
        this.mNoteTxt = noteTxt;
    }
}
