/*
 * Holds an assignment's grading rules and tolerance settings and turns a table of student rows
 * into one overall grade. recalcOverallGrade picks the average or merit calculation by gradeStyle.
 * Each calculation reads every row's completion, overdue flag and grade, and asks the row for its
 * overdue deduction, passing this scheme so the row can use calcOverdueDeduction. Results are kept
 * in grade, earnedMerits and possibleMerits, which getResultStr reads, so it reflects the last
 * recalculation. readFromAsnFile and writeToAsn share one fixed field order.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GradingScheme {
	public static int GRADE_STYLE_AVERAGE = 0;
	public static int GRADE_STYLE_MERIT = 1;
	public static int TOLERANCE_RELATIVE = 0;
	public static int TOLERANCE_ABSOLUTE = 1;
	public static long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

	public int gradeStyle = GRADE_STYLE_AVERAGE;
	public int deductPerDayPastDue = 5;
	public int meritPassScore = 50;
	public int meritPassPoints = 5;
	public int demeritPerDayPastDue = 1;
	public boolean canTurnInPastDue = true;
	/**
	 * Set only by setChanged; nothing shown here clears it.
	 */
	boolean changed = false;
	public boolean useCustomTolerances = false;
	public int toleranceType = TOLERANCE_RELATIVE;
	public int absPitch = 20;
	public int relPitch = 0;
	public int absAttack = 400;
	public int relAttack = 0;
	public int absRelease = 400;
	public int relRelease = 0;
	public int earnedMerits = 0;
	public int possibleMerits = 0;
	public int grade = 0;  

	public GradingScheme(DataInputStream reader) throws IOException {
		readFromAsnFile(reader);
	}
	
	public GradingScheme() {
	}

	/**
	 * Multiplies whole days late by the per-day rate, floors the result at zero and caps it.
	 * Example: in average style at 5 points per day, finishing 3.5 days after the extended due
	 * date gives 3 days and 15 points; with a grade of 10 the cap lowers it to 10. In merit style
	 * at 1 per day, 7 days late is capped at meritPassPoints, say 5.
	 */
	public int calcOverdueDeduction(long extendedDueDate, long completionDate, int grade) {
		// Integer division drops a partial day, and a completion before the due date gives a
		// negative count.
		int days = new Long((completionDate - extendedDueDate) / MILLIS_PER_DAY).intValue();
		int deduction = new Float( Math.max(days, 0) * getDeductionPerDay() ).intValue();
		if (gradeStyle == GRADE_STYLE_AVERAGE && deduction > grade) {
			deduction = grade;
		}
		if (gradeStyle == GRADE_STYLE_MERIT && deduction > meritPassPoints) {
			deduction = meritPassPoints;
		}
		return deduction;
	}

	/**
	 * Rows that are neither completed nor overdue are skipped; every other row adds one to count,
	 * and only completed rows add to sum. Example: 90 on time, 80 late with a 10-point deduction,
	 * and one missing overdue row give (90 + 70) / 3, which rounds to 53.
	 */
	private void calcAverageGrade(IPasStudentTable data) {
		int len = data.getRowCount(); 
		int sum = 0;
		int count = 0;

		for (int i = 0; i < len; i++) {
			IPasStudentTableRow row = data.getRowAt(i);
			boolean completed = row.isCompleted();
			boolean overdue = row.isOverdue();
			boolean addToActual = false;
			boolean addToPossible = false;

			// Overdue assignments that were not submitted count as zero
			if ( !completed && overdue ) {
				addToPossible = true;
			}
			// Submitted in time - the grade counts as is.
			if ( completed && !overdue ) {
				addToPossible = true;
				addToActual = true;
			}
			// Submitted late - the grade counts less the overdue deduction.
			if ( completed && overdue ) {
				addToPossible = true;
				addToActual = true;
			}

			if (addToActual) {
				int aGrade = row.getGrade() - row.getOverdueDeduction(this);
				// A deduction larger than the grade must not lower the sum, hence the floor at
				// zero.
				sum += Math.max(aGrade, 0);
			}

			if (addToPossible) {
				count++;
			}
		}

		if (count == 0) {
			grade = 0;
		} else {
			grade = Math.round( sum / (float)count );
		}
	}
	
	/**
	 * Each counted row adds meritPassPoints to possible, and a passed, completed row adds those
	 * points less its overdue deduction. Example with 5 pass points: one on-time pass, one pass
	 * two days late at 1 per day, and one failure give actual 5 + 3 = 8 of possible 15, so grade
	 * rounds 53.33 to 53.
	 */
	private void calcMeritGrade(IPasStudentTable data) {
		int len = data.getRowCount();
		int actual = 0;
		int possible = 0;

		for (int i = 0; i < len; i++) {
			IPasStudentTableRow row = data.getRowAt(i);

			boolean completed = row.isCompleted();
			boolean passed = row.getGrade() >= meritPassScore;
			boolean overdue = row.isOverdue();
			boolean addToActual = false;
			boolean addToPossible = false;

			// Overdue assignments that were not submitted earn no merit points
			if ( !completed && !passed && overdue ) {
				addToPossible = true;
			}
			// Failed in time - no merit points
			if ( completed && !passed && !overdue ) {
				addToPossible = true;
			}
			// Failed and late - no merit points
			if ( completed && !passed && overdue ) {
				addToPossible = true;
			}
			// Passed in time - full merit points
			if ( completed && passed && !overdue ) {
				addToPossible = true;
				addToActual = true;
			}
			// Passed late - merit points less the overdue deduction, not below zero.
			if ( completed && passed && overdue ) {
				addToPossible = true;
				addToActual = true;
			}

			if (addToActual) {
				int merits = meritPassPoints - row.getOverdueDeduction(this);
				actual += Math.max(merits, 0);
			}
			if (addToPossible) {
				possible += meritPassPoints;
			}
		}

		earnedMerits = actual;
		possibleMerits = possible;
		if (possible == 0) {
			grade = 0;
		} else {
			// The float cast keeps the fraction; integer division would give 0 for any score below
			// full marks.
			grade = Math.round( (float)actual / possible * 100.0f );
		}
	}

	/**
	 * Any style other than the two constants gives no deduction.
	 */
	public float getDeductionPerDay() {
		if (gradeStyle == GRADE_STYLE_AVERAGE) {
			return deductPerDayPastDue;
		} else if (gradeStyle == GRADE_STYLE_MERIT) {
			return demeritPerDayPastDue;
		}
		
		return 0.0f;
	}
	
	public String getResultStr() {
		String result = "";
		if (gradeStyle == GRADE_STYLE_AVERAGE ) {
			result = "Grade Average=" + grade;
		} else {
			result = "Overall Grade=" + grade + "  (Merit Points " + earnedMerits + " of " + possibleMerits + ")";
		}
		
		return result;
	}
	
	/**
	 * Builds the student-facing text from the current field values, so it reflects whatever rules
	 * are set at the time of the call.
	 */
	public String gradingSchemeExplanation() {
        StringBuffer explanation = new StringBuffer();
        if (gradeStyle == GRADE_STYLE_AVERAGE) {
            explanation.append(
                    "Your grade is based on an average of all assignments.  ");
            if (canTurnInPastDue) {
                explanation.append("You can turn in assignments past due, ").
                        append("but there will be a " +
                        deductPerDayPastDue +
                        " point deduction from an assignments ");
                explanation.append(
                        "grade for each day the assignment is overdue.  ").
                        append(
                        "When a grade in the grade column includes a subtraction such ").
                        append("as 90-5, the subtraction value is the overdue deduction.  ").
 						append("For example: 90-5 has a 5 point deduction, and the student ").
						append("would earn 85 for the assignment.  ");
            } else {
                explanation.append("Any assignments past due, ").
                        append("will be given a zero.  ");
            }
        } else {
            explanation.append("Your grade is based on merit points earned per assignment. ").
                    append(" All assignments scoring at least " + meritPassScore +
                           " will be given " + meritPassPoints + " merit points.  ");
 
            if (canTurnInPastDue) {
                explanation.append("You can turn in assignments past due. ").
                        append(
                        " However, if an assignment is past due, there will be a ").
                        append(demeritPerDayPastDue).
                        append(" point deduction from the merit points ");
                explanation.append("earned for each day the assignment is overdue.  ");
            } else {
            	explanation.append("Any assignments past due, ").
            	append("will be given no merit points.  ");
            }
            explanation.append(
                    "Your grade is the percentage of total possible merit points that you have earned.  ");
            if (gradeStyle == GRADE_STYLE_MERIT) {
            	explanation.append(
            			"The Grd|Pt column shows both the assignment grade and the merit points earned for the assignment.  " +
                        "For example: 100|5 earned 5 merit points for an assignment that was given an " +
                        "assessment grade of 100.  ");
            }
            
        }
        return explanation.toString();
    }

	public boolean isChanged() {
    	return changed;
    }

	/**
	 * Reads in the exact order writeToAsn writes: five bytes, two booleans, one byte, then six
	 * shorts with the absolute values before the relative ones. readByte sign-extends, so byte
	 * values above 127 come back negative.
	 */
	public void readFromAsnFile(DataInputStream reader) throws IOException {
		gradeStyle = reader.readByte();
		deductPerDayPastDue = reader.readByte();
		meritPassScore = reader.readByte();
		meritPassPoints = reader.readByte();
		demeritPerDayPastDue = reader.readByte();
		canTurnInPastDue = reader.readBoolean();
		useCustomTolerances = reader.readBoolean();
		toleranceType = reader.readByte();
		absPitch = reader.readShort(); 
		absAttack = reader.readShort();
		absRelease= reader.readShort();
		relPitch = reader.readShort(); 
		relAttack = reader.readShort();
		relRelease= reader.readShort();
	}

	/**
	 * Any gradeStyle other than the average constant uses merit scoring.
	 */
	public int recalcOverallGrade(IPasStudentTable data) {
		if (gradeStyle == GRADE_STYLE_AVERAGE) {
			calcAverageGrade(data);
		} else {
			calcMeritGrade(data);
		}
		return grade;
	}

	public void setChanged() {
		changed = true;
	}
	
	/**
	 * writeByte keeps only the low eight bits of each int, and writeShort the low sixteen.
	 */
	public void writeToAsn(DataOutputStream writer) throws IOException {
		writer.writeByte(gradeStyle);
		writer.writeByte(deductPerDayPastDue);
		writer.writeByte(meritPassScore);
		writer.writeByte(meritPassPoints);
		writer.writeByte(demeritPerDayPastDue);
		writer.writeBoolean(canTurnInPastDue);
		writer.writeBoolean(useCustomTolerances);
		writer.writeByte(toleranceType);
		writer.writeShort(absPitch); 
		writer.writeShort(absAttack);
		writer.writeShort(absRelease);
		writer.writeShort(relPitch); 
		writer.writeShort(relAttack);
		writer.writeShort(relRelease);
	}
}
