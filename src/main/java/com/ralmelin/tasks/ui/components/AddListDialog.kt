/*
 * Shows a modal dialog for naming a new list and picking its accent color from a fixed palette of
 * hex strings. The name, chosen color and an error flag live in state remembered by this
 * composable. The text field writes the name, the swatches write the color, and the confirm button
 * reads both. onCreateList is called only for a non-blank name, with the icon fixed to "Folder".
 * Confirm never calls onDismiss, so closing the dialog after creation is left to the caller.
 */
package com.ralmelin.tasks.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun AddListDialog(
    onDismiss: () -> Unit,
    onCreateList: (name: String, color: String, icon: String) -> Unit
) {
    // Kept exactly as typed and passed on untrimmed; only all-whitespace input such as "   "
    // counts as blank.
    var name by remember { mutableStateOf("") }
    // The default equals the first palette entry, so one swatch shows the selection ring from the
    // start.
    var selectedColor by remember { mutableStateOf("#3F51B5") }
    // Starts false so an untouched empty field isn't flagged; only a failed confirm sets it.
    var nameError by remember { mutableStateOf(false) }

    // Each entry must be a string that android.graphics.Color.parseColor accepts, or drawing its
    // swatch throws IllegalArgumentException.
    val colors = listOf(
        "#3F51B5", "#00897B", "#E65100", "#8E24AA",
        "#D32F2F", "#1976D2", "#2E7D32"
    )

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    if (name.isBlank()) {
                        // Nothing is created; the flag turns on the field's error styling and
                        // message.
                        nameError = true
                    } else {
                        onCreateList(name, selectedColor, "Folder")
                    }
                },
                shape = RoundedCornerShape(12.dp)
            ) { Text("Create") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("New List") },
        text = {
            Column(Modifier.fillMaxWidth()) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it; if (nameError && it.isNotBlank()) nameError = false },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("List Name") },
                    placeholder = { Text("Enter a name") },
                    supportingText = if (nameError) {
                        { Text("Name cannot be empty") }
                    } else null,
                    singleLine = true,
                    isError = nameError,
                    shape = RoundedCornerShape(12.dp)
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text("Choose Accent Color", style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold))
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Selection is matched by plain string equality, so the default and palette
                    // entries must use the same spelling and case.
                    colors.forEach { colorHex ->
                        val isSelected = colorHex == selectedColor
                        val baseModifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(Color(android.graphics.Color.parseColor(colorHex)))
                            
                        // Only the selected swatch adds a circular ring in the onSurface color on
                        // top of the clipped fill.
                        val finalModifier = if (isSelected) {
                            baseModifier.then(Modifier.border(3.dp, MaterialTheme.colorScheme.onSurface, CircleShape))
                        } else baseModifier

                        // The click handler sits after the clip, so the touch feedback stays
                        // inside the circle.
                        Box(
                            modifier = finalModifier.clickable { selectedColor = colorHex }
                        )
                    }
                }
            }
        }
    )
}
