// Stand-in for Branch's BranchError (io.branch.referral): the error a Branch call reports.
package io.branch.referral;

public class BranchError {
}
