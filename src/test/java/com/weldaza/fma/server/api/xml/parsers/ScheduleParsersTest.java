/*
 * Feeds fixed XML responses to the classes, waitlist and visits parsers and checks the models
 * built: the row state each class derives from its flags, date ordering, a waitlist entry matched
 * to its class, and how visits tell appointments from classes and keep equality through Java
 * serialization.
 */
package com.weldaza.fma.server.api.xml.parsers;

import static org.junit.Assert.*;

import android.util.Xml;

import com.weldaza.fma.model.*;
import com.weldaza.fma.model.ClassData.ClassRowState;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;

import java.io.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ScheduleParsersTest {

	/**
	 * Moves to the root start tag first, where the parsers begin reading.
	 */
	private static <T> T parse(String xml, XmlDataParser<T> parser) throws Exception {
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(new StringReader(xml));
		xpp.nextTag();
		return parser.parse(xpp);
	}

	/**
	 * Builds one class on a January 2030 day at 9:00, named "C" plus its id, taught by Ann, with
	 * the given flag elements.
	 */
	private static String cls(int id, String day, String flags) {
		return "<Class><ID>" + id + "</ID><StartDateTime>2030-01-" + day + "T09:00:00</StartDateTime>" + flags
				+ "<ClassDescription><Name>C" + id + "</Name><Program><ID>1</ID></Program></ClassDescription><Staff><Name>Ann</Name></Staff></Class>";
	}

	@Test
	public void classesGetTheirRowStateAndSortByDate() throws Exception {
		// Days run 05, 04, 03, 02, 01, 06 for classes 1 to 6, so date order is 5, 4, 3, 2, 1, 6.
		GetClassesResponse response = parse("<GetClassesResult><Status>Success</Status><ErrorCode>200</ErrorCode><Message/><Classes>"
				+ cls(1, "05", "<IsCanceled>true</IsCanceled>") + cls(2, "04", "<IsAvailable>false</IsAvailable>")
				+ cls(3, "03", "<MaxCapacity>2</MaxCapacity><TotalBooked>2</TotalBooked><IsWaitlistAvailable>true</IsWaitlistAvailable>")
				+ cls(4, "02", "<MaxCapacity>2</MaxCapacity><TotalBooked>2</TotalBooked>") + cls(5, "01", "<IsEnrolled>true</IsEnrolled>")
				+ cls(6, "06", "<MaxCapacity>2</MaxCapacity><TotalBooked>1</TotalBooked>") + "</Classes></GetClassesResult>",
				GetClassesResponseParser.getParser());
		assertTrue(response.isSuccess());
		List<ClassData> classes = new ArrayList<ClassData>(response.getClasses());
		Collections.sort(classes, GetClassesResponse.getClassDataComparatorByDate());
		List<ClassRowState> states = new ArrayList<ClassRowState>();
		for (ClassData c : classes) {
			states.add(c.getClassState());
		}
		// In that order: 5 enrolled, 4 full with no waitlist, 3 full with a waitlist, 2 not
		// available, 1 canceled, 6 with one of two places booked.
		assertEquals(Arrays.asList(ClassRowState.SIGNED_IN, ClassRowState.FULL, ClassRowState.WAITLIST,
				ClassRowState.NOT_AVAILABLE, ClassRowState.CANCELED, ClassRowState.AVAILABLE), states);
		assertEquals("C5", classes.get(0).getName());
		assertEquals("Ann", classes.get(0).getStaffName());

		// the data service's rows come with the database's upper-case column names
		GetWaitlistEntriesResponse waitlist = parse("<SelectDataXmlResult><Status>Success</Status><Results><Row>"
				+ "<CLASSID>3</CLASSID><REQUESTDATETIME/></Row></Results></SelectDataXmlResult>",
				GetWaitlistEntriesResponseParser.getParser());
		// Index 2 is class 3, the one whose waitlist was open; attaching the entry for CLASSID 3,
		// even with an empty request time, turns WAITLIST into WAITLISTED.
		classes.get(2).setWaitlistEntry(waitlist.getWaitlistEntries().get(0));
		assertEquals(Integer.valueOf(3), classes.get(2).getId());
		assertEquals(ClassRowState.WAITLISTED, classes.get(2).getClassState());
	}

	@Test
	public void visitKeepsItsIdentityAcrossSerialization() throws Exception {
		// Visit 9 is an appointment (class id 0, appointment 4) at midnight; visit 8 is class 3 at
		// 9:00 the same day.
		GetVisitsResponse response = parse("<GetClientScheduleResult><Status>Success</Status><Visits>"
				+ "<Visit><ID>9</ID><ClassID>0</ClassID><AppointmentID>4</AppointmentID><StartDateTime>2030-01-01T00:00:00</StartDateTime><Name>PT</Name></Visit>"
				+ "<Visit><ID>8</ID><ClassID>3</ClassID><AppointmentID>0</AppointmentID><StartDateTime>2030-01-01T09:00:00</StartDateTime>"
				+ "<Name>Yoga</Name><SignedIn>false</SignedIn></Visit></Visits></GetClientScheduleResult>",
				GetVisitsResponseParser.getParser());
		List<Visit> visits = new ArrayList<Visit>(response.getVisits());
		Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
		Visit appointment = visits.get(0), yoga = visits.get(1);
		// The midnight appointment is expected to count as time TBD; the 9:00 class is neither an
		// appointment nor TBD.
		assertTrue(VisitsFilter.isAppointment(appointment) && appointment.isVisitTimeTBD());
		assertFalse(VisitsFilter.isAppointment(yoga) || yoga.isVisitTimeTBD());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A round trip through Java serialization must keep equality, the hash code and the
		// signed-in flag.
		new ObjectOutputStream(bytes).writeObject(yoga);
		Visit copy = (Visit) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(yoga, copy);
		assertEquals(yoga.hashCode(), copy.hashCode());
		assertNotEquals(yoga, appointment);
		assertEquals(Boolean.FALSE, copy.getSignedIn());
	}
}
